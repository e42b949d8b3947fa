/*
 * Checks which ID numbers IdCardValidator accepts: 18 characters with a final X in either case,
 * and the 15-digit form, but not null, wrong lengths, a letter inside, or a bad check digit,
 * province, month or year.
 */
package com.ixvilia.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The ID number rules that real-name verification rests on. */
public class IdCardValidatorTest {

    @Test
    public void acceptsWellFormedNumbers() {
        assertTrue(IdCardValidator.isValidIdCard("11010519491231002X"));
        assertTrue(IdCardValidator.isValidIdCard("11010519491231002x"));
        assertTrue(IdCardValidator.isValidIdCard("440304200002291236"));
        // The 15-digit form has no check character and is accepted as it stands.
        assertTrue(IdCardValidator.isValidIdCard("110105491231002"));
    }

    @Test
    public void rejectsBrokenNumbers() {
        // Null is rejected rather than throwing.
        assertFalse(IdCardValidator.isValidIdCard(null));
        // Sixteen digits is neither accepted length.
        assertFalse(IdCardValidator.isValidIdCard("1101051949123100"));
        assertFalse("check digit", IdCardValidator.isValidIdCard("110105194912310021"));
        assertFalse("letter inside", IdCardValidator.isValidIdCard("1101051949A231002X"));
        assertFalse("province", IdCardValidator.isValidIdCard("990105194912310023"));
        assertFalse("month", IdCardValidator.isValidIdCard("330106199913011232"));
        assertFalse("year", IdCardValidator.isValidIdCard("110105189912310023"));
    }
}
