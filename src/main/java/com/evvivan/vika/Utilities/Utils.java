package com.evvivan.vika.Utilities;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Text, keyboard and date helpers. Dates travel as ISO strings in UTC, in the form
 * yyyy-MM-dd'T'HH:mm:ss.SSS'Z', and are shown in Constants.LOCALE_COLOMBIA.
 */
public class Utils {

    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Makes each links[i] inside the view's text clickable with clickableSpans[i]. A link not
     * found in the text is skipped.
     */
    public static void makeLinks(TextView textView, String[] links, ClickableSpan[] clickableSpans) {
        SpannableString spannableString = new SpannableString(textView.getText());
        for (int i = 0; i < links.length; i++) {
            int start = textView.getText().toString().indexOf(links[i]);
            if (start >= 0) {
                spannableString.setSpan(clickableSpans[i], start, start + links[i].length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Hides the soft keyboard from the focused view, if any.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * True when the pattern is found in the text. Patterns anchored with ^ and $ must match the
     * whole text.
     */
    public static boolean checkRegex(String text, String regex) {
        return Pattern.compile(regex).matcher(text).find();
    }

    /**
     * ISO string to date and time ("dd MMMM, yyyy - hh:mmaa") in the device's time zone.
     */
    public static String convertDate(String iso) {
        return new SimpleDateFormat("dd MMMM, yyyy - hh:mmaa", Constants.LOCALE_COLOMBIA).format(parseIso(iso));
    }

    /**
     * ISO birthdate to its day ("dd MMMM, yyyy"), read in UTC as deconvertDate writes it.
     */
    public static String convertBirthDate(String iso) {
        return formatDay(parseIso(iso));
    }

    /**
     * ISO string to a short axis label ("dd MMM").
     */
    public static String convertDateChart(String iso) {
        return new SimpleDateFormat("dd MMM", Constants.LOCALE_COLOMBIA).format(parseIso(iso));
    }

    /**
     * The picker's date as shown on the form, in the convertBirthDate form.
     */
    public static String cardDate(DatePicker view) {
        return formatDay(pickerDate(view));
    }

    /**
     * The picker's date as the ISO string that is sent: midnight UTC of that day.
     */
    public static String deconvertDate(DatePicker view) {
        return convertIsoStringZ(pickerDate(view));
    }

    /**
     * Date to yyyy-MM-dd'T'HH:mm:ss.SSS'Z' in UTC.
     */
    public static String convertIsoStringZ(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(ISO_FORMAT, Locale.US);
        format.setTimeZone(UTC);
        return format.format(date);
    }

    private static Date parseIso(String iso) {
        SimpleDateFormat format = new SimpleDateFormat(ISO_FORMAT, Locale.US);
        format.setTimeZone(UTC);
        try {
            return format.parse(iso);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not an ISO date: " + iso, e);
        }
    }

    private static Date pickerDate(DatePicker view) {
        Calendar calendar = Calendar.getInstance(UTC);
        calendar.clear();
        calendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
        return calendar.getTime();
    }

    private static String formatDay(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("dd MMMM, yyyy", Constants.LOCALE_COLOMBIA);
        format.setTimeZone(UTC);
        return format.format(date);
    }
}
