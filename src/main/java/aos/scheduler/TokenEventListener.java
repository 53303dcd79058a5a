/*
 * Collects tokens sent through JMX notifications. An arrival notification whose source is a Token
 * is appended, a new-scheduler notification empties the collection, and a pause notification is
 * only printed.
 */
package aos.scheduler;

import aos.lang.opn.Place;
import aos.lang.opn.Token;

import java.util.Vector;

import javax.management.Notification;
import javax.management.NotificationListener;

public class TokenEventListener implements NotificationListener {
	Vector<Token> tokenCollection = new Vector<Token>();
	
	/**
	 * A null place returns the live vector itself; any other place returns a new vector holding
	 * only the tokens whose current place equals it.
	 */
	public Vector<Token> getTokenCollection(Place myPlace){
		if (myPlace == null)
			return tokenCollection;
		
		Vector<Token> myCollection = new Vector<Token>();
		
		for(Token t : tokenCollection)
			if (t.getCurrentPlace().equals(myPlace))
				myCollection.add(t);
		
		return myCollection;
	}
	
	
	public void setTokenCollection(Vector<Token> tokenCollection) {
		this.tokenCollection = tokenCollection;
	}

	public void addToken(Token token){
		tokenCollection.add(token);
	}
	
	public void clearTokenCollection(){
		tokenCollection.clear();
	}
	
	@Override
	public void handleNotification(Notification notification, Object handback) {
		if (notification.getType().equals(TimedTokenScheduler.SCHEDULER_PAUSE_EVENT)) {
			System.out.println(TimedTokenScheduler.SCHEDULER_PAUSE_EVENT);
		} else if (notification.getType().equals(TimedTokenScheduler.TOKEN_PLACE_ARRIVAL)) {
			// Arrival notifications whose source is not a Token are ignored.
			if (notification.getSource() instanceof Token){
				addToken((Token)notification.getSource());
			}
		} else if (notification.getType().equals(TimedTokenScheduler.NEW_SCHEDULER_EVENT)) {
			clearTokenCollection();
		}
	}
}
