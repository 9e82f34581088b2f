package app.sheet.pivot.layout;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/**
 * Refreshes a pivot table from its source every few minutes while automatic refresh is on.
 */
public class RefreshThread {
    private final CellStyleFactory table;
    /** Minutes between two refreshes. */
    private int interval = 1;
    private Timer timer;
    private boolean suspended;

    public RefreshThread(CellStyleFactory table) {
        this.table = table;
    }

    public void setInterval(int minutes) {
        this.interval = Math.max(1, minutes);
        if (timer != null) {
            stop();
            start();
        }
    }

    public int getInterval() {
        return interval;
    }

    /** Starts refreshing; nothing changes when it runs already. */
    public synchronized void start() {
        if (timer != null) {
            return;
        }
        suspended = false;
        long period = interval * 60000L;
        timer = new Timer("pivot-refresh", true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (!suspended && table != null) {
                    SwingUtilities.invokeLater(table::refresh);
                }
            }
        }, period, period);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** Goes on refreshing after a pause. */
    public void resume() {
        suspended = false;
        if (timer == null) {
            start();
        }
    }

    public void suspend() {
        suspended = true;
    }

    public synchronized boolean isAlive() {
        return timer != null;
    }
}
