package net.dravodex.prayermate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

// This only reconfigures AlarmManager events.
// It doesn't change the records in the database.
public class AutoStartUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.v("pm", "AutoStartUpReceiver fired");

        // Re-arms every reminder and event alarm from the current database state.
        AlarmReceiver.rescheduleReminders(context);
    }
}
