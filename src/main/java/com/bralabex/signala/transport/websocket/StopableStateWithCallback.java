/*
 * Stop sets the stop flag and then calls Run. Run calls OnRun only when it flips mIsRunning from
 * false to true, so OnRun runs once until that flag is cleared again.
 */
package com.bralabex.signala.transport.websocket;

import com.bralabex.signala.ConnectionBase;

public abstract class StopableStateWithCallback extends StopableState {
    protected Object mCallbackLock = new Object();

    public StopableStateWithCallback(ConnectionBase connection) {
        super(connection);
    }

    @Override
    public void Stop() {
        requestStop.set(true);

        synchronized (mCallbackLock)
        {
        }
        Run();
    }

    @Override
    public void Run() {
        if(mIsRunning.compareAndSet(false, true)) {
            OnRun();
        }
    }
}
