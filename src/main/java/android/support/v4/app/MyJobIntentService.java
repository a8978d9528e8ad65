/*
 * Wraps the inherited dequeue step so that an exception thrown while taking the next work item is
 * passed to e.b and turned into a null result.
 */
package android.support.v4.app;

import q.e;

/**
 * 取出任务时捕获SecurityException等异常，只记录日志并返回null
 */
public abstract class MyJobIntentService extends JobIntentService {
    private static final String TAG = "MyJobIntentService";

    @Override
    public JobIntentService.GenericWorkItem dequeueWork() {
        try{
            return super.dequeueWork();
        }catch (SecurityException ex){
            e.b(TAG, ex.getMessage());
        }catch (Exception ex){
            e.b(TAG, ex.getMessage());
        }
        // Reached only after one of the catches runs; null is also what the parent returns when no
        // work is left.
        return null;
    }

}
