/*
 * Builds a fixed 54-card deck once in a static block, deals it at random into three 17-card hands
 * plus three leftover cards, and converts card sets between sorted lists, a pair of bit masks and
 * JSON. A card's index is both its slot in sAllPokerCards and its bit number: indexes 0-31 use the
 * low mask and 32-53 use bits 0-21 of the high mask. CardsConverter holds a sorted list and both
 * masks, which its constructors compute once. add and sub build new converters from list contents,
 * and getPlayersCards wraps each list that cardsShuffle returns.
 */
package com.weldator.game.ddz;

import com.weldator.game.common.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardManager {
	private static final String TAG = "cocos2d-x:CardManager";
	private static final int CARDS_COUNT = 54;
	/**
	 * Slot k holds the card whose getIndex() is k; converters built from masks take their card
	 * objects from here.
	 */
	private static PokerCard[] sAllPokerCards = new PokerCard[CARDS_COUNT];
	/**
	 * Enum constants copied in declaration order; the static block reads suits 0-3 and ranks 0-12
	 * from these arrays.
	 */
	private static PokerSuit[] sAllPokerSuits = new PokerSuit[PokerSuit.getSize()];
	private static PokerRank[] sAllPokerRanks = new PokerRank[PokerRank.getSize()];
	
	//摸牌后，返回牌的序号
	public static class CardsConverter {
		/**
		 * Kept sorted by PokerCard.compareTo, highest rank first, so position 0 is the strongest
		 * card.
		 */
		private List<PokerCard> cards;

		/**
		 * Bit i of cardsHigh stands for card 32 + i and bit i of cardsLow for card i; both are set
		 * only in the constructors.
		 */
		private long cardsHigh = 0;
		private long cardsLow = 0;

		
		
		/**
		 * Decodes the masks; other bits are ignored. Example: low = 5 (bits 0 and 2) and high = 1L
		 * << 21 give cards 0, 2 and 53, sorted as red joker, three of hearts, three of diamonds.
		 */
		public CardsConverter(long high, long low) {
			cardsHigh = high;
			cardsLow = low;

			Util.logi(TAG, "========high=" + high + ",,low=" + low);

			cards = new ArrayList<PokerCard>();

			for (int i = 0; i < 32; i++) {
				// The long shift keeps bit 31 positive, so the > 0 test still holds for card 31.
				if (((1L << i) & low) > 0) {
					cards.add(sAllPokerCards[i]);
				}
			}
			
			for (int i = 0; i < 22; i++) {
				if (((1L << i) & high) > 0) {
					cards.add(sAllPokerCards[32 + i]);
				}
			}
			Collections.sort(cards);
		}

		/**
		 * Sorts the given list in place and keeps that same list, so the caller's list is
		 * reordered and shared with this converter. A card listed twice sets its bit once but
		 * counts twice in getSize.
		 */
		CardsConverter(List<PokerCard> cards) {
			assert cards != null;
			this.cards = cards;
			
			Collections.sort(this.cards);

			long high = 0;
			long low = 0;

			for (int i = 0; i < cards.size(); i++) {
				// Example: index 53 sets bit 21 of high, index 5 sets bit 5 of low.
				if (cards.get(i).getIndex() >= 32) {
					high |= (1L) << (cards.get(i).getIndex() - 32);
				} else {
					low |= (1L) << cards.get(i).getIndex();
				}
			}
			cardsHigh = high;
			cardsLow = low;
		}

		public long getCardsHigh() {
			return cardsHigh;
		}

		public long getCardsLow() {
			return cardsLow;
		}

		/**
		 * Emits suit/rank objects in sorted order; card indexes are not included.
		 */
		public String getJsonString() {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < cards.size(); i++) {
				jsonArray.put(cards.get(i).getJSONObject());
			}

			return jsonArray.toString();
		}

		public int getSize() {
			return cards.size();
		}

		/**
		 * Returns the internal list; the masks are computed only in the constructors, so edits
		 * made through this list do not reach getCardsHigh or getCardsLow.
		 */
		public List<PokerCard> getCards() {
			return cards;
		}

		/**
		 * True for exactly two jokers or exactly four cards of one rank; any other size gives
		 * false, e.g. four aces is true and a pair of kings is false.
		 */
		public boolean isBomb() {
			if (cards == null) {
				return false;
			}
			if (cards.size() == 2) {// [JOKER,JOKER]
				if (cards.get(0).getRank() == PokerRank.JOKER
						&& cards.get(0).getRank() == cards.get(1).getRank()) {
					return true;
				}
			} else if (cards.size() == 4) {// [A,A,A,A],....,[3,3,3,3]
				if (cards.get(0).getRank() == cards.get(1).getRank()
						&& cards.get(0).getRank() == cards.get(2).getRank()
						&& cards.get(0).getRank() == cards.get(3).getRank()) {
					return true;
				}
			}
			return false;
		}

		public void printMySelf() {
			Util.logi(TAG, "High=" + cardsHigh + ", Low=" + cardsLow);
			for (int j = 0; j < cards.size(); j++) {
				Util.logi(TAG, cards.get(j) + "");
			}
		}
		
		public void printJSONData() {
			Util.logi(TAG, getJsonString());
		}
		
	}
	
	public static CardsConverter add(CardsConverter cc1, CardsConverter cc2) {
		CardsConverter cc = null;
		if (cc1 == null && cc2 == null) {
			cc = null;
		} else if (cc1 != null && cc2 == null) {
			cc = cc1;
		} else if (cc1 == null && cc2 != null) {
			cc = cc2;
		} else {
			List<PokerCard> cards1 = cc1.getCards();
			List<PokerCard> cards2 = cc2.getCards();

			List<PokerCard> resultCards = new ArrayList<PokerCard>();

			resultCards.addAll(cards1);
			resultCards.addAll(cards2);

			// The new converter sorts resultCards and rebuilds the masks; a card present in both
			// inputs stays twice in the list.
			cc = new CardsConverter(resultCards);
		}
		return cc;
	}
	
	public static CardsConverter sub(CardsConverter cc1, CardsConverter cc2) {
		if (cc1 == null) {
			return null;
		} else if (cc2 != null) {// [cc1-cc2]
			Util.logi(TAG, "cc1.size() =" + cc1.getSize() + ",,cc2.size()="
					+ cc2.getSize());

			List<PokerCard> cards1 = new ArrayList<PokerCard>();
			cards1.addAll(cc1.getCards());
			// removeAll matches by equals, which PokerCard does not override, so cards are removed
			// by object identity; the shared instances from sAllPokerCards make this match.
			cards1.removeAll(cc2.getCards());

			cc1 = new CardsConverter(cards1);
			return cc1;
		}
		return cc1;
	}

	static {
		int index = 0;
		for (PokerSuit suit : PokerSuit.values()) {
			sAllPokerSuits[index++] = suit;
		}
		index = 0;
		for (PokerRank rank : PokerRank.values()) {
			sAllPokerRanks[index++] = rank;
		}

		// 默认生成54张牌,52张常规,2张Joker
		index = 0;
		// Index = rank position * 4 + suit position, so card 0 is the three of diamonds and card
		// 51 the two of spades; this depends on JOKER being the last rank and the joker suits
		// being the last two.
		for (int i = 0; i < PokerRank.getSize() - 1; ++i) {
			for (int j = 0; j < PokerSuit.getSize() - 2; ++j) {
				// index++ picks the slot before the right side is evaluated, so index - 1 is that
				// same slot and each card's index equals its array position.
				sAllPokerCards[index++] = new PokerCard(index - 1,
						sAllPokerSuits[j], sAllPokerRanks[i]);
			}
		}

		// 加入Joker
		sAllPokerCards[index++] = new PokerCard(index - 1, PokerSuit.BLACK,
				PokerRank.JOKER);
		// Jokers take indexes 52 (black) and 53 (red), bits 20 and 21 of the high mask.
		sAllPokerCards[index++] = new PokerCard(index - 1, PokerSuit.RED,
				PokerRank.JOKER);
	}

	/**
	 * Deals card indexes 0-53 in shuffled order into four lists of 17, 17, 17 and 3 cards, all
	 * referring to the shared card objects.
	 */
	public static List<PokerCard>[] cardsShuffle() {
		List<PokerCard>[] mShuffleCards = new ArrayList[4];
		for (int i = 0; i < mShuffleCards.length; ++i) {
			mShuffleCards[i] = new ArrayList<PokerCard>();
		}
		int[] numbers = new int[CARDS_COUNT];
		for (int i = 0; i < CARDS_COUNT; ++i) {
			numbers[i] = i;
		}

		SecureRandom random = new SecureRandom();
		// Each position k is swapped with a random position anywhere in the array, so numbers
		// stays a permutation of 0-53 and no card is dealt twice.
		for (int k = 0; k < CARDS_COUNT; ++k) {
			int r = random.nextInt(CARDS_COUNT);
			int i = numbers[k];
			numbers[k] = numbers[r];
			numbers[r] = i;
		}

		int key = 0;
		// Hands start 17 positions apart and hold 17 each. The fourth list takes positions 51-53,
		// and the j + key bound stops reads past 53, so passes for i of 4 and 5 add nothing and
		// never index past the four lists.
		for (int i = 0; i < PokerSuit.getSize(); ++i) {
			for (int j = 0; j < 17 && ((j + key) < CARDS_COUNT); ++j) {
				mShuffleCards[i].add(sAllPokerCards[numbers[j + key]]);
			}
			key = key + 17;
		}

		return mShuffleCards;
	}
	
	/**
	 * Each converter sorts its dealt list in place and computes its masks; the fourth holds the
	 * three leftover cards.
	 */
	public static CardsConverter[] getPlayersCards() {
		List<PokerCard>[] shuffleCards = cardsShuffle();

		CardsConverter[] cardsConverters = new CardsConverter[shuffleCards.length];

		for (int i = 0; i < shuffleCards.length; i++) {
			cardsConverters[i] = new CardsConverter(shuffleCards[i]);
		}
		return cardsConverters;
	}

	public static void test() {
		// Integer.MAX_VALUE sets bits 0-30 of low, giving 31 cards: every three through nine plus
		// the diamond, club and heart tens, logged highest first.
		CardsConverter cc = new CardsConverter(0, Integer.MAX_VALUE);
		List<PokerCard> list = cc.getCards();
		
		for (int i = 0; i < list.size(); i++) {
			Util.logi(TAG, list.get(i)+"");
		}
	}
	
	public static void main() {
		test();
	}

	public static class PokerCard implements Comparable<PokerCard> {
		/**
		 * Position in sAllPokerCards and bit number in a converter's masks, minus 32 in the high
		 * mask.
		 */
		private int mIndex;
		private PokerSuit mSuit;
		private PokerRank mRank;

		PokerCard(int index, PokerSuit suit, PokerRank rank) {
			mIndex = index;
			mSuit = suit;
			mRank = rank;
		}

		public PokerSuit getSuit() {
			return mSuit;
		}

		public PokerRank getRank() {
			return mRank;
		}

		//返回序号
		public int getIndex() {
			return mIndex;
		}

		public String toString() {
			return "CARD[[" + getIndex() + "=" + mSuit.getName() + ":"
					+ mRank.getName() + "]]";
		}

		/**
		 * Sorts by rank value descending, then suit value descending: ACE(14) against KING(13)
		 * gives -1 so the ace comes first, and equal rank and suit gives 0.
		 */
		@Override
		public int compareTo(PokerCard card) {
			int flag = -1;
			if (getRank().getValue() > card.getRank().getValue()) {
				flag = -1;
			} else if (getRank().getValue() < card.getRank().getValue()) {
				flag = 1;
			} else {
				if (getSuit().getValue() > card.getSuit().getValue()) {
					flag = -1;
				} else if (getSuit().getValue() < card.getSuit().getValue()) {
					flag = 1;
				} else {
					flag = 0;
				}
			}
			return flag;
		}

		// 返回JSONObject对象
		public JSONObject getJSONObject() {
			JSONObject jObject = new JSONObject();
			try {
				// Example output: {"suit":"spade","rank":"ace"}; on JSONException the error is
				// logged and the object is returned with any keys already put.
				jObject.put("suit", mSuit.getName().toLowerCase());
				jObject.put("rank", mRank.getName().toLowerCase());
			} catch (JSONException e) {
				Util.loge(TAG,
						"convert to json object error! " + e.getMessage());
			}
			return jObject;
		}

	}

	public enum PokerSuit {
		/**
		 * value breaks ties between equal ranks in compareTo; the first four constants must stay
		 * the regular suits for the deck-building loop.
		 */
		DIAMOND("DIAMOND", 0), // 方块
		CLUB("CLUB", 1), // 梅花
		HEART("HEART", 2), // 红桃
		SPADE("SPADE", 3), // 黑桃
		BLACK("BLACK", 4), // 黑Joker
		RED("RED", 5); // 红Joker

		private final String name;
		private final int value;

		PokerSuit(String name, int value) {
			this.name = name;
			this.value = value;
		}

		/**
		 * Matches the six constants; the static block uses getSize() - 2 as the count of regular
		 * suits.
		 */
		private static final int POKER_SUIT_COUNT = 6;

		public static int getSize() {
			return POKER_SUIT_COUNT;
		}

		public String toString() {
			return getName() + ":" + getValue();
		}

		public String getName() {
			return name;
		}

		public int getValue() {
			return value;
		}
	}

	public enum PokerRank {
		/**
		 * Declaration order fixes each rank's index block, THREE first; value drives comparison,
		 * with TWO (15) above ACE (14) and JOKER (16) highest.
		 */
		THREE("THREE", 3), FOUR("FOUR", 4), FIVE("FIVE", 5), SIX("SIX", 6), SEVEN(
				"SEVEN", 7), EIGHT("EIGHT", 8), NINE("NINE", 9), TEN("TEN", 10), JACKY(
				"JACKY", 11), QUEENE("QUEENE", 12), KING("KING", 13), ACE(
				"ACE", 14), TWO("TWO", 15), JOKER("JOKER", 16);
		private final String name;
		private final int value;

		PokerRank(String name, int value) {
			this.name = name;
			this.value = value;
		}

		/**
		 * Matches the 14 constants; the static block uses getSize() - 1 so JOKER is left out of
		 * the regular cards.
		 */
		private static final int POKER_RANK_COUNT = 14;

		public static int getSize() {
			return POKER_RANK_COUNT;
		}

		public String toString() {
			return getName() + ":" + getValue();
		}

		public String getName() {
			return name;
		}

		public int getValue() {
			return value;
		}
	}
}
