/*
 * Turns the sort parameters into a MongoDB sort document. The sort property and direction are both
 * validated first. The property's enum constant name is then converted to a camelCase field name
 * and paired with ascending or descending order.
 */
package io.welnetec.mongodb;

import com.mongodb.client.model.Sorts;

import io.welnetec.parameter.SortDirection;
import io.welnetec.parameter.SortParametersDependency;
import io.welnetec.validator.Nouns;
import io.welnetec.validator.ObjectValidator;

import org.bson.conversions.Bson;

public interface MongoDbSortParametersDependency<T extends Enum<T>> 
extends SortParametersDependency<T> {
	/*
	 * This method maps the properties in the SortParameters object into a Bson instance that MongoDb
	 * will use for sorting. 
	 */
	default Bson getMongoDbSort() {
		ObjectValidator.the(Nouns.PROPERTY, "sortProperty", this.getSortParameters().getSortProperty()).validate();
		ObjectValidator.the(Nouns.PROPERTY, "sortDirection", this.getSortParameters().getSortDirection()).validate();
		
		String sortProperty = getSortProperty();
		SortDirection sortDirection = getSortParameters().getSortDirection();
		
		// Only ASCENDING gives an ascending sort; any other direction value falls through to
		// descending.
		return sortDirection == SortDirection.ASCENDING 
				? Sorts.ascending(sortProperty)
				: Sorts.descending(sortProperty);
	}

	

	
	private String getSortProperty() {
		String sortProperty; 
		String sortPropertyName = getSortParameters().getSortProperty().name();
		
		// A name with no underscore is just lowercased, so NAME becomes name.
		if(!sortPropertyName.contains("_")) {
			sortProperty = sortPropertyName.toLowerCase();
		} else {   	
			String[] sortWords = sortPropertyName.split("_");
			StringBuilder builder = new StringBuilder();
			boolean first = true;
			// Each underscore-separated word after the first is capitalised and the rest
			// lowercased, so CREATED_AT becomes createdAt; empty pieces from doubled underscores
			// are skipped.
			for(String word : sortWords) {
				if(word != null && !word.isEmpty()) {
			    	builder.append((first) 
			        ? word.substring(0,1).toLowerCase() 
		    		: word.substring(0,1).toUpperCase());

			        if(word.length() > 1) {
			        	builder.append(word.substring(1).toLowerCase());
			        }
			    }
			    // first is cleared even for an empty piece, so _ID yields Id.
			    first = false;
			}
			sortProperty = builder.toString();
		}

		return sortProperty;
	}
}
