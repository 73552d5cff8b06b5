/*
 * Drives a DCR's shift screen end to end under Robolectric: it opens the screen from the
 * navigation drawer, picks a company, enters shift and weather periods through the time pickers,
 * and syncs. Each test logs in through the base class and opens ShiftActivity with openShift. It
 * taps edit before typing, because the pickers are disabled after a save. Results are checked in
 * the Sugar ORM tables with first and count, and in the rows the backend received, read through
 * pushed. The helpers click a view and then take the new screen from next().
 */
package br.com.selrelor.controller;

import static br.com.selrelor.controller.Widgets.pick;
import static br.com.selrelor.controller.Widgets.picker;
import static com.orm.SugarRecord.count;
import static com.orm.SugarRecord.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.selrelor.controller.activity.DcrListActivity;
import br.com.selrelor.controller.activity.ForecastActivity;
import br.com.selrelor.controller.activity.ShiftActivity;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.DcrShift;
import br.com.selrelor.model.DcrWeather;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ShiftTest extends AppTest {

    /**
     * Runs before every test, so typed digits such as 0700 and 2200 read as 07:00 and 22:00, the
     * times the assertions expect.
     */
    @Before
    public void use24HourClock() {
        // the time pickers mask typed text by the clock format
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
    }

    @Test
    public void shiftAndWorkingTimesAreSavedAndEditedForTheDay() {
        ShiftActivity shift = openShift(login());
        // Index 0 of the switch group is the shift that saves as Diurno, and index 1 below is the
        // one that saves as Noturno.
        setShift(shift, 0, "0700", "1700");

        DcrShift saved = first(DcrShift.class);
        assertEquals("Diurno", saved.getShift().getDescription());
        // day(0) is today's date, so the saved start is today at the typed 07:00.
        assertEquals(day(0) + " 07:00", format(saved.getInitialWorkingTime()));
        assertEquals(day(0) + " 17:00", format(saved.getFinalWorkingTime()));
        assertEquals("07:00", picker(shift, R.id.shift_time_picker_initial).getText().toString());
        // The picker is read-only after a save, which is why setShift taps edit first when it
        // finds the picker disabled.
        assertFalse(picker(shift, R.id.shift_time_picker_initial).isEnabled());

        // edited: a night shift ending after midnight ends on the next day
        setShift(shift, 1, "2200", "0600");
        // A second save edits the same row instead of adding one.
        assertEquals(1, count(DcrShift.class));
        saved = first(DcrShift.class);
        assertEquals("Noturno", saved.getShift().getDescription());
        // Here 06:00 is earlier than 22:00, so the expected date is day(1), today plus 86400000
        // ms.
        assertEquals(day(1) + " 06:00", format(saved.getFinalWorkingTime()));
    }

    @Test
    public void weatherEntriesAreListedAfterTheReturn() {
        ShiftActivity shift = openShift(login());
        // Edit mode comes first here too, even though no shift has been saved yet.
        action(shift, R.id.action_edit);
        addWeather(shift, "Clear day", "0800", "1000", "24.5");
        // The second entry gets an empty temperature.
        addWeather(shift, "Clear night", "1000", "1200", "");

        // texts walks the list's rows in child order, so the start times appear in the order the
        // entries were added.
        assertEquals("[08:00, 10:00]", texts(list(shift), R.id.weather_list_item_textview_initial_time).toString());
        // Only one temperature shows: the second row's temperature view must not be VISIBLE, since
        // texts skips such views.
        assertEquals("[24.5 \u00b0C]", texts(list(shift), R.id.weather_list_item_textview_temperature).toString());
        // the entries made the shift, which the shift's save completes
        setShift(shift, 0, "0700", "1700");
        assertEquals(1, count(DcrShift.class));
    }

    @Test
    public void weatherFormRefusesMissingTimesAndOverlapsButNotAnEntryAgainstItself() {
        ShiftActivity shift = openShift(login());
        action(shift, R.id.action_edit);
        // A null condition leaves the spinner untouched and empty strings leave both times blank,
        // so the save has to be refused and the form stays open.
        ForecastActivity forecast = addWeather(shift, null, "", "", "");
        // The start time is the first field the form reports as missing.
        assertEquals("Enter the start time.", error(forecast, R.id.forecast_time_picker_initial));
        // The sum is zero only if a refused entry wrote neither a Dcr nor a DcrShift.
        assertEquals(0, count(Dcr.class) + count(DcrShift.class));

        addWeather(shift, "Clear day", "0800", "1000", "");
        // 09:00 to 11:00 starts inside the stored 08:00 to 10:00, so this save is refused as an
        // overlap.
        forecast = addWeather(shift, "Clear night", "0900", "1100", "");
        assertEquals("Times overlap another period.", error(forecast, R.id.forecast_time_picker_initial));
        // With id 0, texts gathers every visible text of the latest dialog's window, and the
        // overlap message must be among them.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0)
                .contains("This period overlaps the one from 08:00 to 10:00."));
        // Only the first, valid entry was stored.
        assertEquals(1, count(DcrWeather.class));

        // Tapping the first row reopens the stored 08:00 to 10:00 entry in the form.
        list(shift).getChildAt(0).performClick();
        forecast = next();
        // 08:00 to 11:00 overlaps only the entry being edited, which the check must skip, so this
        // save succeeds and the form finishes.
        picker(forecast, R.id.forecast_time_picker_final).setText("1100");
        action(forecast, R.id.action_save);
        assertTrue(forecast.isFinishing());
        // The single weather row now ends today at 11:00.
        assertEquals(day(0) + " 11:00", format(first(DcrWeather.class).getFinalTime()));
    }

    @Test
    public void syncPushesShiftAndWeatherAndDeletedEntries() {
        ShiftActivity shift = openShift(login());
        action(shift, R.id.action_edit);
        addWeather(shift, "Clear day", "0800", "1000", "");
        setShift(shift, 0, "0700", "1700");
        // The uuid is read before syncing so that the backend row can be looked up by it
        // afterwards.
        String weather = first(DcrWeather.class).getUuid();
        // syncFromDrawer returns the DCR list, and the shift screen is reopened from there further
        // down.
        DcrListActivity dcrs = syncFromDrawer(shift);
        // Pushed times arrive as yyyy-MM-ddTHH:mm:ss, here the day's date with 17:00:00.
        assertEquals(day(0) + "T17:00:00", pushed("RdoTurno", first(DcrShift.class).getUuid(), "HoraTrabalhadaTermino"));
        assertEquals(day(0) + "T10:00:00", pushed("RdoCondicaoClimatica", weather, "DataHoraTermino"));

        shift = openShift(dcrs);
        action(shift, R.id.action_edit);
        // a long press starts the selection, a tap selects
        list(shift).getChildAt(0).performLongClick();
        list(shift).getChildAt(0).performClick();
        // Delete acts on the row selected above and asks for confirmation in a dialog, whose
        // primary button confirms.
        action(shift, R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.action_dialog_textview_primary).performClick();
        idle();
        assertEquals(0, list(shift).getAdapter().getItemCount());
        syncFromDrawer(shift);
        // The deleted entry is still pushed after the second sync, flagged Excluido true, rather
        // than vanishing from the backend.
        assertEquals("true", pushed("RdoCondicaoClimatica", weather, "Excluido"));
    }

    /** The company's only team follows it. */
    private ShiftActivity openShift(Activity from) {
        // from is any screen that has the drawer's shift item, such as the DCR list that login()
        // and syncFromDrawer return.
        from.findViewById(R.id.nav_menu_item_shift).performClick();
        ShiftActivity shift = next();
        pick(shift, R.id.dcr_spinner_company, "Construtora Horizonte");
        return shift;
    }

    private static void setShift(ShiftActivity shift, int index, String from, String to) {
        // Edit is tapped only while the pickers are disabled, so the helper works on a fresh
        // screen and after a save alike.
        if (!picker(shift, R.id.shift_time_picker_initial).isEnabled()) {
            action(shift, R.id.action_edit);
        }
        ((ViewGroup) shift.findViewById(R.id.shift_switch_group)).getChildAt(index).performClick();
        picker(shift, R.id.shift_time_picker_initial).setText(from);
        picker(shift, R.id.shift_time_picker_final).setText(to);
        action(shift, R.id.action_save);
    }

    /** A saved entry's result reaches the shift screen. */
    private ForecastActivity addWeather(ShiftActivity shift, String condition, String from, String to, String temperature) {
        action(shift, R.id.action_add);
        ForecastActivity forecast = next();
        // With a null condition no option is picked, which leaves the form without a condition.
        if (condition != null) {
            pick(forecast, R.id.forecast_spinner_condition, condition);
        }
        picker(forecast, R.id.forecast_time_picker_initial).setText(from);
        picker(forecast, R.id.forecast_time_picker_final).setText(to);
        type(forecast, R.id.forecast_edittext_temperature, temperature);
        action(forecast, R.id.action_save);
        // The form was started for a result. Robolectric does not hand that result back by itself,
        // so the request intent is kept to deliver it by hand.
        Intent request = shadowOf(shift).getNextStartedActivityForResult().intent;
        // Only a form that finished after save, meaning a valid entry, returns its result. A
        // refused form is returned still open so the test can read its errors.
        if (forecast.isFinishing()) {
            shadowOf(shift).receiveResult(request, shadowOf(forecast).getResultCode(), shadowOf(forecast).getResultIntent());
            idle();
        }
        return forecast;
    }

    private String pushed(String resource, String id, String field) {
        // Reads one field, as a string, of the row the backend holds for that resource and id.
        return backend.find(resource, id).get(field).getAsString();
    }

    private static String error(Activity activity, int id) {
        return String.valueOf(picker(activity, id).getError());
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.shift_recyclerview_weather);
    }

    /** The texts shown by the views with the id (any for 0) under the view. */
    private static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE is skipped together with all its children, so only what is on
        // screen counts.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && (id == 0 || view.getId() == id)) {
            texts.add(((TextView) view).getText().toString());
        }
        // The loop condition doubles as the type check, so a view that is not a ViewGroup runs it
        // zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        }
        return texts;
    }

    private static String day(int offset) {
        // offset counts days of 86400000 ms from now, so day(1) is tomorrow's date in the default
        // time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    private static String format(Date date) {
        // Uses the same default time zone as day(), so a time saved at 07:00 today prints as
        // day(0) 07:00.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }
}
