/*
 * Groups two enums that pair each constant with an int: an advertisement mode code and a puzzle
 * tile count.
 */
package com.lanravex.aaudi884.Helper;

public class Enumerator
{
	public enum Advertisements
	{
		SHOW_ADS (1), 
		ONLY_SHOW_MOBCLIX(2), 
		ANY_ADS(0);
		
		private int code;
		
		private Advertisements(int c) {
			code = c;
		 }
		 public int getAdvertisementCode() {
				 return code;
		}
	}
	
	/**
	 * <b>PUZZLE LEVELS</b>
	 */
	public enum PuzzleLevels
	{
		/**
		 * Each tile count is a perfect square: 3x3, 4x4 and 5x5.
		 */
		EASY (9), MEDIUM(16), HARD(25);
		
		private int tiles;
		
		private PuzzleLevels(int tilesQty) {
			tiles = tilesQty;		 
		}

		public int getTilesQty() {
			return tiles;
		}
	}
}
