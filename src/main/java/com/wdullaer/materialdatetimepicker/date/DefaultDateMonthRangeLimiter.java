/*
 * Restricts a month picker by month rather than by day: every date it stores or tests passes
 * through Utils.trimToFirstDayMidnight, so comparisons and set lookups happen at that normalized
 * point. A non-empty selectable set takes over the year bounds and the start and end dates, and it
 * puts every month outside it out of range. The disabled set, the min and max dates and the year
 * range each reject further months. isOutOfRange applies these rules to one year-month-day, and
 * setToNearestDate moves a candidate to an allowed month under the same rules.
 */
package com.wdullaer.materialdatetimepicker.date;

import com.wdullaer.materialdatetimepicker.Utils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.TreeSet;

/**
 * This class handles all the legwork of selecting dates between user set limits on
 * setMinDate
 * setMaxDate
 * setYearRange
 */
class DefaultDateMonthRangeLimiter implements DateRangeLimiter {

    private DatePickerController mController;

    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    private int mMinYear = DEFAULT_START_YEAR;
    private int mMaxYear = DEFAULT_END_YEAR;
    private Calendar mMinDate, mMaxDate;

    // HashSet does not guarantee chronological position of added/removed dates
    // TreeSet ensures proper ordering, making navigation extremely easy
    private TreeSet<Calendar> selectableMonths = new TreeSet<>();
    /**
     * Lookups use Calendar.equals, which also compares time zone and calendar settings, so a
     * stored entry matches only an equally configured Calendar.
     */
    private HashSet<Calendar> disabledMonths = new HashSet<>();

    DefaultDateMonthRangeLimiter(DatePickerController controller) {
        mController = controller;
    }

    void setSelectableDays(Calendar[] selectableDays) {
        // The return value is discarded, so this relies on the call changing each Calendar in
        // place; the caller's own objects are stored, not copies.
        for (Calendar day : selectableDays) {
            Utils.trimToFirstDayMidnight(day);
        }
        selectableMonths.addAll(Arrays.asList(selectableDays));
    }

    void setDisabledDays(Calendar[] disabledDays) {
        for (Calendar day : disabledDays) {
            Utils.trimToFirstDayMidnight(day);
        }
        disabledMonths.addAll(Arrays.asList(disabledDays));
    }

    void setMinDate(Calendar minDate) {
        mMinDate = Utils.trimToFirstDayMidnight((Calendar) minDate.clone());
    }

    void setMaxDate(Calendar maxDate) {
        mMaxDate = Utils.trimToFirstDayMidnight((Calendar) maxDate.clone());
    }

    void setYearRange(int startYear, int endYear) {
        if (endYear < startYear) {
            throw new IllegalArgumentException("Year end must be larger than or equal to year start");
        }

        mMinYear = startYear;
        mMaxYear = endYear;
    }

    Calendar getMinDate() {
        return mMinDate;
    }

    Calendar getMaxDate() {
        return mMaxDate;
    }

    Calendar[] getSelectableMonths() {
        return selectableMonths.isEmpty() ? null : selectableMonths.toArray(new Calendar[0]);
    }

    Calendar[] getDisabledMonths() {
        return disabledMonths.isEmpty() ? null : disabledMonths.toArray(new Calendar[0]);
    }

    @Override
    public int getMinYear() {
        // Selectable months override both the year range and the min date. Otherwise the later of
        // the two wins: with mMinYear 1900 and a min date in 2020, the result is 2020.
        if (!selectableMonths.isEmpty()) {
            return selectableMonths.first().get(Calendar.YEAR);
        }
        if (mMinDate != null && mMinDate.get(Calendar.YEAR) > mMinYear) {
            return mMinDate.get(Calendar.YEAR);
        }
        return mMinYear;
    }

    @Override
    public int getMaxYear() {
        if (!selectableMonths.isEmpty()) {
            return selectableMonths.last().get(Calendar.YEAR);
        }
        if (mMaxDate != null && mMaxDate.get(Calendar.YEAR) < mMaxYear) {
            return mMaxDate.get(Calendar.YEAR);
        }
        return mMaxYear;
    }

    @Override
    public Calendar getStartDate() {
        if (!selectableMonths.isEmpty()) {
            return (Calendar) selectableMonths.first().clone();
        }
        if (mMinDate != null) {
            return (Calendar) mMinDate.clone();
        }
        // With no bounds set, the result is the current date and time moved to 1 January of
        // mMinYear, in the controller's time zone.
        Calendar output = Calendar.getInstance(mController.getTimeZone());
        output.set(Calendar.YEAR, mMinYear);
        output.set(Calendar.DAY_OF_MONTH, 1);
        output.set(Calendar.MONTH, Calendar.JANUARY);
        return output;
    }

    @Override
    public Calendar getEndDate() {
        if (!selectableMonths.isEmpty()) {
            return (Calendar) selectableMonths.last().clone();
        }
        if (mMaxDate != null) {
            return (Calendar) mMaxDate.clone();
        }
        Calendar output = Calendar.getInstance(mController.getTimeZone());
        output.set(Calendar.YEAR, mMaxYear);
        output.set(Calendar.DAY_OF_MONTH, 31);
        output.set(Calendar.MONTH, Calendar.DECEMBER);
        return output;
    }

    @Override
    public boolean isOutOfRange(int year, int month, int day) {
        // Built in the default time zone, not the controller's; month is zero-based, as in
        // Calendar.
        Calendar date = Calendar.getInstance();
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month);
        date.set(Calendar.DAY_OF_MONTH, day);
        return isOutOfRange(date);
    }

    private boolean isOutOfRange(Calendar calendar) {
        Utils.trimToFirstDayMidnight(calendar);
        // isSelectable checks only the selectable set, so the min, max and year limits still apply
        // through isDisabled even when that set is non-empty.
        return isDisabled(calendar) || !isSelectable(calendar);
    }

    private boolean isDisabled(Calendar calendar) {
        // Trimming here changes the argument itself, so the probes in setToNearestDate come back
        // normalized.
        return disabledMonths.contains(Utils.trimToFirstDayMidnight(calendar))
                || isBeforeMin(calendar) || isAfterMax(calendar);
    }

    private boolean isSelectable(Calendar calendar) {
        return selectableMonths.isEmpty() || selectableMonths.contains(
                Utils.trimToFirstDayMidnight(calendar));
    }

    private boolean isBeforeMin(Calendar calendar) {
        return (mMinDate != null && calendar.before(mMinDate))
                || calendar.get(Calendar.YEAR) < mMinYear;
    }

    private boolean isAfterMax(Calendar calendar) {
        return (mMaxDate != null && calendar.after(mMaxDate))
                || calendar.get(Calendar.YEAR) > mMaxYear;
    }

    @Override
    public Calendar setToNearestDate(Calendar candidate) {
        if (!selectableMonths.isEmpty()) {
            Calendar result = null;
            Calendar givenDay = candidate;

            // use the predefined TreeSet to find the next and previous items from the given
            // date
            Calendar nextDate = selectableMonths.ceiling(givenDay);
            Calendar previousDate = selectableMonths.lower(givenDay);

            if (nextDate == null && previousDate != null) {
                result = previousDate;
            } else if (previousDate == null && nextDate != null) {
                result = nextDate;
            }

            // When both neighbours exist, pick the closer one by milliseconds, taking the later
            // one on a tie. Example: entries 1 January and 1 May, candidate 10 March of a non-leap
            // year: 68 days back against 52 forward, so 1 May is returned.
            if (result == null && nextDate != null) {
                long diffToNext = Math.abs(nextDate.getTimeInMillis() - givenDay.getTimeInMillis());
                long diffToPrevious =
                        Math.abs(givenDay.getTimeInMillis() - previousDate.getTimeInMillis());

                if (diffToPrevious < diffToNext) {
                    return (Calendar) previousDate.clone();
                } else {
                    return (Calendar) nextDate.clone();
                }
            } else if (result != null) {
                candidate = result;
            }

            // Reached when only one neighbour exists; the result is a copy in the controller's
            // time zone.
            candidate.setTimeZone(mController.getTimeZone());
            return (Calendar) candidate.clone();
        }

        if (!disabledMonths.isEmpty()) {
            // Each probe starts at the candidate, or at the start or end date when the candidate
            // lies outside the bounds.
            Calendar backward = isBeforeMin(candidate) ? getStartDate() : (Calendar) candidate.clone();
            Calendar forward = isAfterMax(candidate) ? getEndDate() : (Calendar) candidate.clone();

            // Each round moves backward one month later and forward one month earlier, until
            // either lands on an allowed month. Example: with March disabled and February and
            // April allowed, forward becomes February, which is checked first and returned.
            while (isDisabled(backward) && isDisabled(forward)) {
                backward.add(Calendar.MONTH, 1);
                forward.add(Calendar.MONTH, -1);
            }

            if (!isDisabled(forward)) {
                return forward;
            }
            if (!isDisabled(backward)) {
                return backward;
            }
        }

        // Without disabled months, a candidate past mMinDate or mMaxDate snaps to that bound;
        // otherwise the candidate itself is returned, neither copied nor trimmed.
        if (mMinDate != null && isBeforeMin(candidate)) {
            return (Calendar) mMinDate.clone();
        }

        if (mMaxDate != null && isAfterMax(candidate)) {
            return (Calendar) mMaxDate.clone();
        }

        return candidate;
    }

}
