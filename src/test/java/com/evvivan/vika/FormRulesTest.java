package com.evvivan.vika;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvivan.vika.Utilities.Constants;
import com.evvivan.vika.Utilities.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The lead forms' field rules (FragmentAddLead, FragmentEditLead pass these very patterns, also
 * held in Constants) and the login's email rule.
 */
@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {

    @Test
    public void leadFieldPatterns() {
        assertTrue(Utils.checkRegex("María José Ñúñez", Constants.REGEX_NAME));
        assertFalse(Utils.checkRegex("Ana2", Constants.REGEX_NAME));
        // The ID pattern is digits and hyphens to the end: a whole number must pass, letters must not.
        assertTrue(Utils.checkRegex("1020304050", Constants.REGEX_NATIONAL_IDENTIFICATION));
        assertTrue(Utils.checkRegex("79-123-456", Constants.REGEX_NATIONAL_IDENTIFICATION));
        assertFalse(Utils.checkRegex("CC1020304050", Constants.REGEX_NATIONAL_IDENTIFICATION));
        assertFalse(Utils.checkRegex("1020304050CC", Constants.REGEX_NATIONAL_IDENTIFICATION));
        assertTrue(Utils.checkRegex("+57 300 123 4567", Constants.REGEX_PHONE));
        assertFalse(Utils.checkRegex("300123", Constants.REGEX_PHONE));
    }

    @Test
    public void emailRule() {
        assertTrue(Utils.isValidEmail("ana.restrepo@mail.example"));
        assertFalse(Utils.isValidEmail("ana.restrepo@"));
        assertFalse(Utils.isValidEmail("ana restrepo@mail.example"));
        assertFalse(Utils.isValidEmail(null));
    }
}
