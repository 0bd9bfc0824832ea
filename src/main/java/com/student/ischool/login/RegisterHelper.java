/*
 * Drives account registration through a fresh TaskManager loaded with GetAssignTask and then
 * RegisterTask. The account, password and verification code are passed as shared entries.
 * Responses from the manager are mapped by returncode onto the RegisterListener callbacks and the
 * mIsRegistering flag.
 */
package com.student.ischool.login;

import android.content.Context;

public class RegisterHelper
{

    private Context mContext;
    private TaskManager mRegisterTaskManager;
    private RegisterListener mRegisterListener;
    /**
     * Set by a 1000 response and cleared by a 1002 or 2002 response.
     */
    boolean mIsRegistering;

    private static RegisterHelper mInstance = null;

    public interface RegisterListener
    {
        public void onStartRegister();

        public void onRegisterSuccess();

        public void onRegisterFail(String message);
    }

    private RegisterHelper(Context context)
    {
        // Holding the application context keeps this process-wide singleton from pinning an
        // activity.
        mContext = context.getApplicationContext();
    }

    public static RegisterHelper getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new RegisterHelper(context);
        }
        return mInstance;
    }

    /**
     * Each call replaces the task manager and the listener. A late response from an earlier call
     * is ignored.
     */
    public void register(RegisterListener listener, String account, String passowrd, String verifyCode)
    {
        mRegisterListener = listener;
        mRegisterTaskManager = new TaskManager();
        mRegisterTaskManager.putObject("account", account);
        mRegisterTaskManager.putObject("password", passowrd);
        mRegisterTaskManager.putObject("code", verifyCode);
        Task[] serviceTask = new Task[]{
                new GetAssignTask(mRegisterTaskManager, mContext),
                new RegisterTask(mRegisterTaskManager, mContext)};
        mRegisterTaskManager.registerTask(serviceTask);
        mRegisterTaskManager.setActionResponse(responseFor(mRegisterTaskManager));
        mRegisterTaskManager.startNextTask();
    }

    private TaskManager.ActionResponse responseFor(final TaskManager manager)
    {
        return new TaskManager.ActionResponse()
        {
            @Override
            public void response()
            {
                if (manager == mRegisterTaskManager)
                {
                    registerresponse.response();
                }
            }
        };
    }

    /**
     * Reads from the current mRegisterTaskManager; responseFor has already dropped calls coming
     * from older managers.
     */
    private TaskManager.ActionResponse registerresponse = new TaskManager.ActionResponse()
    {
        @Override
        public void response()
        {
            // returncode must be set before every response, because the cast unboxes it and a
            // missing entry would throw.
            int errcode = (int) mRegisterTaskManager
                    .getObject("returncode");
            // A 1000 code calls onStartRegister, and 1002 or 2002 pass the stored errormessage to
            // onRegisterFail. A 2001 code calls onRegisterSuccess, and any other code is ignored.
            switch (errcode)
            {
                case 1000:
                    if (mRegisterListener != null)
                    {
                        mRegisterListener.onStartRegister();
                    }
                    mIsRegistering = true;
                    break;
                case 1002:
                case 2002:
                    String errmessage = (String) mRegisterTaskManager
                            .getObject("errormessage");
                    if (mRegisterListener != null)
                    {
                        mRegisterListener.onRegisterFail(errmessage);
                    }
                    mIsRegistering = false;
                    break;
                case 2001:
                    if (mRegisterListener != null)
                    {

                        mRegisterListener.onRegisterSuccess();

                    }
                    break;
                default:

                    break;
            }

        }
    };
}
