/*
 * Builds a MongoDB sort from the implementer's sort parameters: it validates property and
 * direction, then turns the enum constant name into a camel-case field name.
 */
package io.welnetec.mongodb;

import com.mongodb.client.model.Sorts;

import io.welnetec.parameter.SortDirection;
import io.welnetec.parameter.SortParametersDependency;
import io.welnetec.validator.Nouns;
import io.welnetec.validator.ObjectValidator;

import org.bson.conversions.Bson;

public interface MongoDbSorted<T extends Enum<T>> extends SortParametersDependency<T> {
	
	public default Bson getSort() {
		ObjectValidator.the(Nouns.PROPERTY, "sortProperty", getSortParameters().getSortProperty()).validate();
		ObjectValidator.the(Nouns.PROPERTY, "sortDirection", getSortParameters().getSortDirection()).validate();
		var sortProperty = getSortProperty();
		var sortDirection = getSortParameters().getSortDirection();
		// Any direction other than ASCENDING gives a descending sort.
		return sortDirection == SortDirection.ASCENDING ? Sorts.ascending(sortProperty) : Sorts.descending(sortProperty); 
	}
	
	// converts the enum constant name (e.g. FIRST_NAME) to a camel-case field name (firstName)
	private String getSortProperty() {
		var sortPropertyName = this.getSortParameters().getSortProperty().name();
		String sortProperty;
		// A name without underscores is only lowercased, so FIRSTNAME gives firstname.
		if (!sortPropertyName.contains("_")) {
			sortProperty = sortPropertyName.toLowerCase();
		} else {
			String[] words = sortPropertyName.split("_");
			var stringBuilder = new StringBuilder();
			var first = true;
			for (String word : words) {
				// Leading or doubled underscores leave empty pieces, which are skipped; FIRST_NAME
				// gives first, then Name.
				if (null != word && !word.isEmpty()) {
					stringBuilder.append(first ? word.substring(0, 1).toLowerCase() : word.substring(0, 1).toUpperCase());
					if (word.length() > 1) {
						stringBuilder.append(word.substring(1).toLowerCase());
					}
				}
				// This is cleared even after an empty first piece, so _ID yields Id rather than
				// id.
				first = false;
			}
			sortProperty = stringBuilder.toString();
		}
		return sortProperty;
	}
	
}
