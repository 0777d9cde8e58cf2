/*
 * Replaces the document matched by the implementer's filter with the given item inside a
 * transaction. If the implementer already holds a client session, that session must have an active
 * transaction, and the update joins it. Otherwise a new session and transaction are started here,
 * then committed and closed here. Outcomes of the replace are mapped to exceptions. Every failure
 * is held until the finally block has aborted or closed as needed, and is then thrown unwrapped.
 */
package io.welnetec.mongodb;

import com.mongodb.MongoException;
import com.mongodb.client.ClientSession;
import com.mongodb.client.result.UpdateResult;

import io.welnetec.error.NotFoundException;
import io.welnetec.error.NotModifiedException;
import io.welnetec.sentence.Sentence;
import io.welnetec.sentence.Superlatives;
import io.welnetec.validator.Nouns;
import io.welnetec.validator.ObjectValidator;

import org.bson.conversions.Bson;

public interface MongoDbUpdateItem<E> 
extends MongoDbCollection<E>,
		MongoDbConnectionDependency, 
		MongoDbFilterDependency {
	default void updateItem(E item) {
		logInterfaceMethod(MongoDbUpdateItem.class, "updateItem(...)");
		ObjectValidator.the(
				Nouns.ARGUMENT, 
				"item", 
				item)
		.validate();

		Bson filter = this.getMongoDbFilter();
		
		// When joining a caller's session, commit and close are left to the caller unless
		// something fails.
		boolean alreadyInATransaction = this.hasClientSession();

        ClientSession clientSession = null;
		// Failures are collected here instead of thrown at once, so the finally block can decide
		// between abort and commit before the exception leaves the method.
		Throwable throwable = null;
		try {
			if(!alreadyInATransaction) {
				clientSession = this.getMongoDbConnection().startSession();
				clientSession.startTransaction();
			} else {
				clientSession = this.getClientSession();
				if(!clientSession.hasActiveTransaction()) {
					throwable = new IllegalStateException(
							Sentence.the(
									io.welnetec.sentence.Nouns.OBJECT, 
									"clientSession")
							.isNot(Superlatives.TRANSACTIONAL)
							.period());
				}
			}
			
			if(throwable == null) {
				// replaceOne swaps the whole matched document for item rather than applying
				// field-level updates.
				UpdateResult updateResult = this.getMongoCollection().replaceOne(
						clientSession,
						filter, 
						item);
				
				if(!updateResult.wasAcknowledged()) {
					throwable = new IllegalStateException(
							Sentence.the(
									io.welnetec.sentence.Nouns.OBJECT, 
									"updateResult")
							.wasNot(Superlatives.ACKNOWLEDGED)
							.period());
				} else {
					// Zero matches raises NotFoundException; a match with zero modifications
					// raises NotModifiedException instead.
					if(updateResult.getMatchedCount() == 0) {
						throwable = new NotFoundException(
								this.getCollectionClass());
					} else {
						if(updateResult.getModifiedCount() == 0) {
							throwable = new NotModifiedException(
									this.getCollectionClass());
						} else {
							if(updateResult.getModifiedCount() > 1) {
								throwable = new IllegalStateException(
										Sentence.the(
												io.welnetec.sentence.Nouns.OBJECT, 
												"updateResult")
										.contains(Superlatives.TOO_MANY_ELEMENTS)
										.period());
							}
						}
					}
				}
			}
		} catch (MongoException e) {
			throwable = e;
		} finally {
			if(clientSession != null) {
				// On any failure the transaction is aborted, even a caller's, so its earlier work
				// is rolled back too; abort errors are swallowed to keep the first throwable.
				if(throwable != null) {
					try {
						if(clientSession.hasActiveTransaction()) {
							clientSession.abortTransaction();
						}
					} catch (MongoException e) {
		    			// do nothing, we are about to close the session with an exception thrown.
					}
		    		
				} else {
					// Only a session started here is committed; a commit failure becomes the
					// thrown exception and also causes the close below.
					if(!alreadyInATransaction) {
						try {
							clientSession.commitTransaction();
						} catch (MongoException e) {
							throwable = e;
						}
			    	}
				}
				
				// The session is closed when it was opened here or when anything failed, which
				// includes a caller's session after an error.
				if(throwable != null || !alreadyInATransaction) {
					try {
						clientSession.close();
					} catch (MongoException e) {
		    			// do nothing, the session is being discarded anyway.
					}
	    		}
	    	}
		}
		
		if(throwable != null) {
			// rethrow never returns normally; the throw keyword only lets the compiler see that
			// this path ends.
			throw rethrow(throwable);
		}
	}

	/*
	 * Rethrows any throwable, checked or not, without wrapping it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original throwable propagates unchanged
		// without a throws clause on updateItem.
		throw (T) thrown;
	}
}
