package com.valtevex.common.shared.validation;

/**
 * Pairs a severity level with a display message; fields are final.
 */
public class ValidationMessage {
	
	/**
	 * Levels ordered from laxest to strictest.
	 */
	public enum Level {
		/**
		 * Declaration order is the severity order; comparisons use ordinal(), so reordering
		 * constants changes every comparison.
		 */
		OK(true, false), Warn(true, false), ErrorMissing(false, false), ErrorWrong(false, true);
		
		private boolean valid;
		
		private boolean wrongContent;
		
		/**
		 * valid is true only for OK and Warn; wrongContent only for ErrorWrong.
		 */
		Level(boolean valid, boolean wrongContent) {
			this.valid = valid;
			this.wrongContent = wrongContent;
		}
		
		public boolean isValid() {
			return this.valid;
		}
		
		public boolean hasWrongContent() {
			return this.wrongContent;
		}
		
		/**
		 * @param other
		 * @return true if this messages is more critical than the other given
		 *         one or if other is null.
		 */
		public boolean moreCriticalThan(Level other) {
			// Null counts as least critical, so any level beats it, even OK.
			return other == null || this.ordinal() > other.ordinal();
		}
		
		/**
		 * @param other
		 * @return true if this messages is at least as critical than the other
		 *         given one or if other is null
		 */
		public boolean atLeastAsCriticalAs(Level other) {
			return other == null || this.ordinal() >= other.ordinal();
		}
		
		/**
		 * @param other
		 * @return true if this messages is less critical than the other given
		 *         one.
		 */
		public boolean lessCriticalThan(Level other) {
			// Null makes this false, matching null being the least critical.
			return other != null && this.ordinal() < other.ordinal();
		}
		
	}
	
	/**
	 * These checks run only with assertions enabled (-ea); otherwise main does nothing.
	 */
	public static void main(String[] args) {
		assert (Level.ErrorMissing.moreCriticalThan(Level.OK));
		
		assert (Level.OK.lessCriticalThan(Level.ErrorMissing));
		
		assert (Level.ErrorMissing.atLeastAsCriticalAs(Level.OK));
		assert (Level.ErrorMissing.atLeastAsCriticalAs(Level.ErrorMissing));
		
		assert (Level.ErrorMissing.moreCriticalThan(null));
		assert (!Level.OK.lessCriticalThan(null));
		assert (Level.ErrorMissing.atLeastAsCriticalAs(null));
	}
	
	public static ValidationMessage error(String msg, boolean wrongContent) {
		// Maps the flag onto the two error levels: true gives ErrorWrong, false ErrorMissing.
		return new ValidationMessage(wrongContent ? Level.ErrorWrong : Level.ErrorMissing, msg);
	}
	
	public final Level level;
	public final String message;
	
	public ValidationMessage(Level level, String message) {
		this.level = level;
		this.message = message;
	}
	
	@Override
	public String toString() {
		return "[" + this.level.name() + "]='" + this.message + "'";
	}
	
	/**
	 * Shared instance; safe to reuse because both fields are final.
	 */
	public static final ValidationMessage ALL_OK = new ValidationMessage(Level.OK, "OK");
	
}
