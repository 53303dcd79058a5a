/*
 * Orders tokens by ascending start time; equal start times compare as 0.
 */
package aos.scheduler;

import aos.lang.opn.Token;

import java.util.Comparator;

class TokenComparator implements Comparator<Token> {
	public int compare(Token t1, Token t2) {
		if (t1.getStartTime() < t2.getStartTime()) {
			return -1;
		}

		if (t1.getStartTime() == t2.getStartTime()) {
			return 0;

		}

		return 1;
	}
}
