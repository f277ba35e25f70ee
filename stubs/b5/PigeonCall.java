// Stand-in for the event transport's upload scheduler: books one JobScheduler upload job per backend.
package b5;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import app.events.EventInfo;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

public final class PigeonCall {
    public final Context context;

    public PigeonCall(Context context) {
        this.context = context;
    }

    public void schedule(EventInfo eventInfo, int attemptNumber, boolean force) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int jobId = eventInfo.backendName.hashCode();
        // A job already booked for the backend stays unless force is set.
        if (!force && jobScheduler.getPendingJob(jobId) != null) {
            return;
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putString("backendName", eventInfo.backendName);
        extras.putInt("attemptNumber", attemptNumber);
        jobScheduler.schedule(new JobInfo.Builder(jobId, new ComponentName(context, JobInfoSchedulerService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(extras)
                .build());
    }
}
