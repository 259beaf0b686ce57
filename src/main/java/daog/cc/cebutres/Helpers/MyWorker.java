/*
 * Background job that the messaging service queues for data messages; doWork only logs and reports
 * success, so WorkManager never retries it.
 */
package daog.cc.cebutres.Helpers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyWorker extends Worker {

    private static final String TAG = "MyWorker";

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.e(TAG, "Performing long running task in scheduled job");
        return Result.success();
    }
}
