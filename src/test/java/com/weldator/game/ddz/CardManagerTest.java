/*
 * Unit tests of the card masks. A hand is a pair of longs: card index i below 32 is bit i of the
 * low word, and index 32 and up is bit i-32 of the high word, so index 53 is 1L << 21 in the high
 * word.
 */
package com.weldator.game.ddz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.weldator.game.ddz.CardManager.CardsConverter;
import com.weldator.game.ddz.CardManager.PokerRank;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class CardManagerTest {

	@Test
	public void threeHandsOf17AndThreeBottomCardsHoldTheDeckOnce() {
		CardsConverter[] hands = CardManager.getPlayersCards();
		assertEquals(4, hands.length);
		Set<Integer> dealt = new HashSet<>();
		// The first three entries are 17-card hands and the last holds the three bottom cards;
		// 17*3+3 = 54 distinct indexes means no card is dealt twice.
		for (int i = 0; i < 4; i++) {
			assertEquals(i < 3 ? 17 : 3, hands[i].getSize());
			for (CardManager.PokerCard card : hands[i].getCards()) {
				dealt.add(card.getIndex());
			}
		}
		assertEquals(54, dealt.size());
	}

	@Test
	public void masksBecomeSortedCardsAndBack() {
		// cards 0 and 2 (THREEs) and 53 (the RED joker)
		CardsConverter cards = new CardsConverter(1L << 21, 5);
		assertEquals("[{\"suit\":\"red\",\"rank\":\"joker\"},{\"suit\":\"heart\",\"rank\":\"three\"},"
				+ "{\"suit\":\"diamond\",\"rank\":\"three\"}]", cards.getJsonString());
		CardsConverter back = new CardsConverter(cards.getCards());
		assertEquals(1L << 21, back.getCardsHigh());
		assertEquals(5, back.getCardsLow());
	}

	@Test
	public void bombsAreTheJokersOrFourOfARank() {
		// 3L << 20 sets high bits 20 and 21, which are indexes 52 and 53, the two jokers. 0xF0 is
		// indexes 4-7, four of a rank, while 0x70 holds only three of them and 0x11 mixes two
		// ranks.
		assertTrue(new CardsConverter(3L << 20, 0).isBomb());
		assertTrue(new CardsConverter(0, 0xF0).isBomb());
		assertFalse(new CardsConverter(0, 0x70).isBomb());
		assertFalse(new CardsConverter(0, 0x11).isBomb());
		assertSame(PokerRank.JOKER, new CardsConverter(3L << 20, 0).getCards().get(0).getRank());
	}

	@Test
	public void addAndSubJoinAndRemoveCards() {
		CardsConverter threes = new CardsConverter(0, 0xF);
		CardsConverter fours = new CardsConverter(0, 0xF0);
		CardsConverter both = CardManager.add(threes, fours);
		assertEquals(0xFF, both.getCardsLow());
		assertEquals(0xF0, CardManager.sub(both, threes).getCardsLow());
		// A null second operand to add returns the first unchanged, while a null first operand to
		// sub yields null.
		assertSame(threes, CardManager.add(threes, null));
		assertNull(CardManager.sub(null, threes));
	}
}
