package COM.ralvarex.gwt.framework;

import COM.ralvarex.gwt.api.ChangeObserver;
import COM.ralvarex.gwt.api.ChangeSubject;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The master hash table of subjects, to keep track of each subject and its observers.
 */
class LChangeManager {

	/**
	 * Two-level map from server key to a Hashtable, and from key to Subject. Hashtable rejects
	 * null keys, so a null server is stored under NO_SERVER_KEY, and key must not be null.
	 */
	private Hashtable subjects = new Hashtable();

	/**
	 * Stands in for a null server. A caller passing this exact string as the server shares the
	 * entries of a null server.
	 */
	private static final String NO_SERVER_KEY = "No Server Key";

	/** LChangeManager constructor.
	 */
	public LChangeManager() { }

	/** Notify any observers that a certain key has changed.
	 * @param key the key to notify
	 * @param server the server key for the key
	 * @param arg the argument to send the change listeners if necessary
	 */
	public void notifyChanged( String key, String server, Object arg ) {
		// Keys with no Subject are ignored, so notifying never creates an entry.
		Subject subject = (Subject)lookupSubject( key, server );
		if ( subject != null ) {
			subject.notifyObservers( key, arg );
		}
	}

	/** Notify a particular ChangeObserver immediately of the current state 
	 * of a specific key.
	 * No registration occurs.
	 * Generally, this will be used to force the repaint of a panel.
	 * @param key the key to notify
	 * @param server the server key for the key
	 * @param o the ChangeObserver to notify
	 */
	public void notifyOnRequest( String key, String server, ChangeObserver o ) {
		Subject subject = (Subject)lookupSubject( key, server );
		if ( subject != null ) {
			subject.notifyOnRequest( key, o );
		}
	}

	/** Register an observer for a particular key.
	 * @param key the key to register against
	 * @param server the server key to register against
	 * @param o the ChangeObserver to register
	 */
	public void registerObserver( String key, String server, ChangeObserver o ) {
		// A Subject without a ChangeSubject lets observers register first. They get no initial
		// state then, and a later registerSubject does not notify them.
		Subject subject = (Subject)lookupSubject( key, server );
		if ( subject == null ) {
			if ( server == null )
				server = NO_SERVER_KEY;
			Hashtable keyhash = (Hashtable)subjects.get( server );
			if ( keyhash == null ) {
				keyhash = new Hashtable();
				subjects.put( server, keyhash );
			}
			subject = new Subject();
			keyhash.put( key, subject );
		}
		subject.addObserver( key, o );
	}

	/** Register a ChangeSubject for a particular key.
	 * This method registers the subject with the key, so that observers can be
	 * given the current object for the key through the subject's
	 * <code>getCurrentState()</code> method.  Note that only one (1) subject can be associated
	 * with a particular key for an LChangeManager.
	 * @param key the key to register against
	 * @param server the server key to register against
	 * @param s the ChangeSubject to register
	 */
	public void registerSubject( String key, String server, ChangeSubject s ) {
		// An existing ChangeSubject is never replaced. A second registration for the same key and
		// server is ignored until unregisterSubject clears the first.
		Subject subject = (Subject)lookupSubject( key, server );
		if ( subject == null ) {
			if ( server == null )
				server = NO_SERVER_KEY;
			Hashtable keyhash = (Hashtable)subjects.get( server );
			if ( keyhash == null ) {
				keyhash = new Hashtable();
				subjects.put( server, keyhash );
			}
			subject = new Subject( s );
			keyhash.put( key, subject );
		} else {
			if ( subject.getSubject() == null ) {
				subject.setSubject( s );
			}
		}
	}

	/** Unregister an observer for a particular key.
	 * If there are no more observers to this key and no subject, then we remove this
	 * node permanently.
	 * @param key the key to register against
	 * @param server the server key to register against
	 * @param o the ChangeObserver to unregister
	 */
	public void unregisterObserver( String key, String server, ChangeObserver o ) {
		// The entry is dropped only when both the observers and the ChangeSubject are gone. A
		// later registration then starts from a new Subject.
		Subject subject = (Subject)lookupSubject( key, server );
		if ( subject != null ) {
			subject.deleteObserver( o );
			if ( subject.countObservers() == 0 && subject.getSubject() == null ) {
				removeSubject( key, server );
			}
		}
	}

	/** Unregister a key completely, for all observers.
	 * If there is a subject attached, we leave the 
	 * subject but remove the observers.  If there is no subject,
	 * we can completely remove the node, since there will be no more
	 * references.
	 * @param key the key to unregister
	 * @param server the server key corresponding to this key
	 */
	public void unregisterAllObservers( String key, String server ) {
		Subject loadData = (Subject)lookupSubject( key, server );
		if ( loadData != null ) {
			if ( loadData.getSubject() == null ) {
				removeSubject( key, server );
			} else {
				loadData.deleteObservers();
			}
		}
	}

	/** Unregister a subject with the objects, noting that if nothing is
	 * left, we can remove the server/subject key completely.
	 * If there are observers, we only remove the subject key, otherwise
	 * we completely remove the data.
	 * @param key the key to unregister
	 * @param server the server key corresponding to this key
	 */
	public void unregisterSubject( String key, String server ) {
		Subject subject = (Subject)lookupSubject( key, server );
		if ( subject != null ) {
			if ( subject.countObservers() > 0 ) {
				subject.setSubject( null );
			} else {
				removeSubject( key, server );
			}
		}
	}

	/**
	 * Maps a null server to NO_SERVER_KEY, matching how entries are stored.
	 */
	private Hashtable lookupKeyHash( String server ) {
		if ( server == null )
			server = NO_SERVER_KEY;
		return (Hashtable)subjects.get( server );
	}

	private Subject lookupSubject( String key, String server ) {
		Hashtable keyhash = lookupKeyHash( server );
		if ( keyhash != null ) {
			return (Subject)keyhash.get( key );
		}
		return null;
	}

	/**
	 * Callers look the Subject up first, so the inner map exists here. An inner map left empty is
	 * removed too, so subjects never keeps an empty server entry.
	 */
	private void removeSubject( String key, String server ) {
		if ( server == null )
			server = NO_SERVER_KEY;
		Hashtable keyhash = (Hashtable)subjects.get( server );
		keyhash.remove( key );
		if ( keyhash.isEmpty() ) {
			subjects.remove( server );
		}
	}

	/**
	 * Holds the ChangeSubject of one key together with the
	 * observers of that key.
	 */
	class Subject {

		private ChangeSubject subject;
		private boolean changed = false;
		private Vector observers;

		/** Construct a Subject with no observers.
		 */
		public Subject() {
			observers = new Vector();
		}

		/** Construct a Subject with no observers, but with the
		 * given ChangeSubject implementer.
		 */
		public Subject( ChangeSubject cs ) {
			this();
			subject = cs;
		}

		/** 
		 * Adds an observer to the set of observers for this object, provided
		 * that it is not the same as some observer already in the set.
		 *
		 * @param   key the key being observed
		 * @param   o   an observer to be added.
		 */
		public synchronized void addObserver(String key, ChangeObserver o) {
			// A duplicate observer is ignored and gets no second initial notification. A new
			// observer is sent the current state at once, while this Subject's lock is held.
			if ( !observers.contains(o) ) {
				observers.addElement(o);
				if ( subject != null ) {
					notifyOnRequest( key, o );
				}
			}
		}

		private synchronized void clearChanged() {
			changed = false;
		}

		/**
		 * Deletes an observer from the set of observers of this object.
		 *
		 * @param   o   the observer to be deleted.
		 */
		public synchronized void deleteObserver(ChangeObserver o) {
			observers.removeElement(o);
		}

		/**
		 * Clears the observer list so that this object no longer has any observers.
		 */
		public synchronized void deleteObservers() {
			observers.removeAllElements();
		}

		/**
		 * Returns the number of observers of this <tt>Subject</tt> object.
		 *
		 * @return  the number of observers of this object.
		 */
		public synchronized int countObservers() {
			return observers.size();
		}

		public ChangeSubject getSubject() {
			return subject;
		}

		/**
		 * Tests if this object has changed.
		 *
		 * @return    <code>true</code> if and only if the <code>setChanged</code>
		 *            method has been called more recently than the
		 *            <code>clearChanged</code> method on this object;
		 *          <code>false</code> otherwise.
		 */
		public synchronized boolean hasChanged() {
			return changed;
		}

		/**
		 * If this object has a ChangeSubject, notify all of its observers
		 * by calling their <code>updateChanged</code> methods in last to 
		 * first order. The <code>newState</code> argument is the new state 
		 * of the object key.
		 * <p>
		 * Each observer has its <code>updateChanged</code> method called with the
		 * specified key and the newState value, in last inserted first order.
		 * The <code>clearChanged</code> method is called in order to reset
		 * the "changed" state to false.
		 *
		 * @param   key the key that has changed
		 * @param   newState the new state value for the key (passed to the observers)
		 */
		public void notifyObservers(String key, Object newState) {
			// The observers are copied under synchronization and notified
			// outside of it, so that an updateChanged method calling back
			// into this object cannot deadlock.
			//
			// Each call copies into an array of its own, sized to the
			// observers, so concurrent or nested notifications do not
			// share a buffer.
			//
			// Also note we copy the size of the observers Vector at the
			// start of the process, since obviously new observers aren't
			// going to need the change. 

			if ( getSubject() == null )
				return;

			setChanged();
			ChangeObserver copy[] = null;
			int oCount = 0;
			synchronized( this ) {
				if ( !hasChanged() )
					return;

				// We store the current observers in an array for this call.
				oCount = observers.size();

				copy = new ChangeObserver[oCount];
				observers.copyInto( copy );

				// We've got our cloned array, so we can reset changed.
				clearChanged();
			}
			// Then we call the last added first. 
			// This skips any index with a null value.
			for ( int i = oCount-1; i >= 0; i-- ) {
				if ( copy[i] != null )
					((ChangeObserver)copy[i]).updateChanged(key, newState);
			}
		}

		/**
		 * If a ChangeSubject is set, this immediately asks it for the
		 * key's current state and sends it to the passed ChangeObserver.
		 *
		 * @param   key the key to notify
		 * @param   o the ChangeObserver to notify
		 */
		public void notifyOnRequest(String key, ChangeObserver o) {
			// The ChangeSubject is asked for the state on every call, and no state is cached here.
			if ( subject != null ) {
				o.updateChanged(key, subject.getCurrentState(key));
			}
		}

		/**
		 * Marks this <tt>Subject</tt> object as having been changed; the
		 * <tt>hasChanged</tt> method will now return <tt>true</tt>.
		 */
		private synchronized void setChanged() {
			changed = true;
		}

		/**
		 * Sets the ChangeSubject for this Subject.
		 */
		public void setSubject( ChangeSubject cs ) {
			subject = cs;
		}
	} // End of Subject
}
