/*
 * Checks StrUtils.isIdentityId on 18-character ID numbers with right and wrong check codes,
 * lengths and characters, and StrUtils.stringFilter on account text mixing letters, digits and
 * other characters.
 */
package com.peldevio.safetymanagement;

import com.peldevio.safetymanagement.utils.StrUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The ID-number check of the identity screen (J4) and the account filter of the register screen (J5). */
public class StrUtilsTest {

    @Test
    public void identityIdNeedsEighteenCharactersWithRightCheckCode() {
        assertTrue(StrUtils.isIdentityId("110101198503122012"));
        assertTrue(StrUtils.isIdentityId("32010219790218131X"));
        // A lower-case x is accepted as the check code as well as an upper-case X.
        assertTrue(StrUtils.isIdentityId("32010219790218131x"));
        assertFalse(StrUtils.isIdentityId("110101198503122013"));
        assertFalse(StrUtils.isIdentityId("11010119850312201"));
        assertFalse(StrUtils.isIdentityId("1101011985031220120"));
        // X is refused when it is not the right check code for the first 17 digits, and a letter
        // among the digits is refused too.
        assertFalse(StrUtils.isIdentityId("11010119850312201X"));
        assertFalse(StrUtils.isIdentityId("1101011985031220A2"));
    }

    @Test
    public void accountFilterKeepsLettersAndDigits() {
        // The space, the underscore, the exclamation mark and the Chinese character are all
        // dropped.
        assertEquals("Zhang3wei", StrUtils.stringFilter("Zhang 3_wei!张"));
        assertEquals("abc123", StrUtils.stringFilter("abc123"));
    }
}
