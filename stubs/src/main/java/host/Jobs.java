/*
 * Stand-in for the device's job scheduler, the part that runs the jobs an app schedules
 * (Robolectric's JobScheduler only keeps them): a pending job runs through its JobService once its
 * minimum latency has passed on the device's clock, a periodic one after each period. This
 * machine counts as online, so a network constraint is always met. A job is dropped when its
 * service reports it finished (or onStartJob returns false); with a reschedule asked it runs again
 * after its back-off, and a periodic one after its period. A job that the app cancels, or
 * schedules anew, in the meantime is left as the app left it. host.Start runs it as its looper
 * runs; tests start one job's service through service() and start().
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.os.PersistableBundle;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowJobService;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public final class Jobs {
    private final Map<JobInfo, Long> due = new IdentityHashMap<>();
    private final Map<JobInfo, JobService> running = new IdentityHashMap<>();

    /** Runs each pending job whose time has come, printing "job run: ID CLASS", and settles the jobs that finished. */
    void runDue(Context context, Consumer<String> print) throws Exception {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        long now = SystemClock.elapsedRealtime();
        Set<JobInfo> pending = Collections.newSetFromMap(new IdentityHashMap<>());
        pending.addAll(scheduler.getAllPendingJobs());
        due.keySet().retainAll(pending);
        for (JobInfo info : pending) {
            long at = due.computeIfAbsent(info, job -> now + (job.isPeriodic() ? job.getIntervalMillis() : job.getMinLatencyMillis()));
            if (running.containsKey(info) || now < at) {
                continue;
            }
            print.accept("job run: " + info.getId() + " " + info.getService().getClassName());
            due.remove(info);
            JobService service = service(info);
            if (start(service, info)) {
                running.put(info, service);
            } else {
                finished(scheduler, info, false, now);
            }
        }
        for (Iterator<Map.Entry<JobInfo, JobService>> it = running.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<JobInfo, JobService> job = it.next();
            ShadowJobService shadow = shadowOf(job.getValue());
            if (shadow.getIsJobFinished()) {
                it.remove();
                finished(scheduler, job.getKey(), shadow.getIsRescheduleNeeded(), now);
            }
        }
    }

    private void finished(JobScheduler scheduler, JobInfo info, boolean reschedule, long now) {
        if (scheduler.getPendingJob(info.getId()) != info) {
            return;
        }
        if (reschedule || info.isPeriodic()) {
            due.put(info, now + (reschedule ? info.getInitialBackoffMillis() : info.getIntervalMillis()));
        } else {
            scheduler.cancel(info.getId());
        }
    }

    /** A new instance of the job's service, created as the scheduler creates it. */
    public static JobService service(JobInfo info) throws ClassNotFoundException {
        return Robolectric.buildService(Class.forName(info.getService().getClassName()).asSubclass(JobService.class))
                .create().get();
    }

    /** Starts the job in its service; returns onStartJob's answer (whether the job goes on). */
    public static boolean start(JobService service, JobInfo info) {
        return service.onStartJob(parameters(info.getId(), info.getExtras()));
    }

    public static JobParameters parameters(int id, PersistableBundle extras) {
        return new JobParameters(null, null, id, extras, null, null, 0, false, false, false, null, null, null);
    }
}
