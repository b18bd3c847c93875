/*
 * Fans out capture callbacks (start, each frame, stop) from one source to a changing set of
 * CaptureConsumers, each wrapped to track whether it has seen a start. Add and remove replace the
 * volatile list with a new unmodifiable copy under the object lock, so the unsynchronized
 * callbacks iterate a stable snapshot. onCaptureStart caches its EGL context, version, size and
 * flags, so a consumer added later is started from those values on its next frame.
 */
package com.bytedance.ttgame.record.video.share;

import android.opengl.EGLContext;

import com.bytedance.ttgame.record.video.CaptureConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CaptureConsumerDispatcherImpl implements CaptureConsumerDispatcher {


    private static final String TAG = "CaptureConsumerDispatcherImpl";

    /**
     * Copy-on-write: never changed in place, only replaced, so readers need no lock.
     */
    private volatile List<CaptureConsumerWrapper> consumers=new ArrayList<>();

    private EGLContext eglContext;
    private int captureEglVersion;
    private int captureWidth;
    private int captureHeight;

    private int captureFlags;


    @Override
    public synchronized boolean  addCaptureConsumer(CaptureConsumer captureConsumer) {


       // Consumers are matched by identity; a consumer already present is not added again and the
       // call returns false.
       List<CaptureConsumerWrapper> copy=new ArrayList<>(consumers);
        boolean isAdd=true;
       CaptureConsumerWrapper match=null;
       for (CaptureConsumerWrapper inList:copy) {
           if(inList.consumer==captureConsumer){
               isAdd = false;
               match = inList;
           }
       }

       if(match==null){
           copy.add(new CaptureConsumerWrapper(captureConsumer));
       }
       consumers=Collections.unmodifiableList(copy);

       return isAdd;

    }
    @Override
    public synchronized boolean  removeCaptureConsumer(CaptureConsumer captureConsumer) {

       List<CaptureConsumerWrapper> copy=new ArrayList<>(consumers);
       boolean isRemove=false;
       CaptureConsumerWrapper match=null;
       for (CaptureConsumerWrapper inList:copy) {
           if(inList.consumer==captureConsumer){
               isRemove = true;
               match = inList;
           }
       }
       // The removed consumer gets onCaptureStop before the call returns, even if capture is still
       // running.
       if(match!=null){
           copy.remove(match);
           match.onCaptureStop();

       }
       consumers=Collections.unmodifiableList(copy);
       return isRemove;
    }

    @Override
    public synchronized void removeAllConsumer() {

       for (CaptureConsumerWrapper inList:consumers) {
           inList.onCaptureStop();
       }
       consumers = Collections.emptyList();

    }

    @Override
    public boolean existConsumer() {
        // Reads without the lock, so the answer can change right after it is returned.
        return !consumers.isEmpty();
    }


    @Override
    public void onCaptureStart(EGLContext eglContext, int eglVersion, int width, int height, int rotation, int flags) {

       // Cached for consumers that join later; rotation is not cached, and the late start in
       // onCaptureRecv takes the current frame's rotation instead.
       this.eglContext=eglContext;
       captureFlags=flags;
       captureWidth=width;
       captureHeight=height;
       captureEglVersion=eglVersion;

        for (CaptureConsumer consumerWrapper:consumers) {

            consumerWrapper.onCaptureStart(eglContext, eglVersion, width, height, rotation, flags);

        }
    }

    public void forEachConsumer(ForEachAction forEachAction){
        if (forEachAction==null){
            return;
        }
        // Reads the volatile list once, so the action sees one snapshot even if consumers are
        // added or removed meanwhile.
        List<CaptureConsumerWrapper> consumersCopy = consumers;
        if (consumersCopy!=null) {
            for (CaptureConsumerWrapper captureConsumerWrapper : consumersCopy) {
                if (captureConsumerWrapper.consumer != null){
                    forEachAction.accept(captureConsumerWrapper.consumer);
                }
            }
        }

    }

    public interface  ForEachAction{
        void accept(CaptureConsumer captureConsumer);
    }

    /**
     * A consumer added after capture began gets onCaptureStart with the cached values before its
     * first frame.
     */
    @Override
    public void onCaptureRecv(int textureId, int width, int height, int rotation) {

        // A frame that arrives before any onCaptureStart gives late starts a null context and zero
        // sizes.
        for (CaptureConsumerWrapper cc:consumers) {
            if (!cc.started.get()) {
                cc.onCaptureStart(eglContext, captureEglVersion, captureWidth, captureHeight, rotation, captureFlags);
            }
            cc.onCaptureRecv(textureId, width, height, rotation);
        }

    }

    @Override
    public void onCaptureStop() {

        // Stops all consumers but keeps them registered, and their started flags stay set.
        for (CaptureConsumer cc:consumers) {
            cc.onCaptureStop();
        }

    }

    private static class CaptureConsumerWrapper implements CaptureConsumer{

        private final CaptureConsumer consumer;
        /**
         * Set after the first onCaptureStart returns; onCaptureRecv checks it to start a
         * late-added consumer before its first frame.
         */
        private final AtomicBoolean started = new AtomicBoolean(false);

        CaptureConsumerWrapper(CaptureConsumer consumer){

            this.consumer = consumer;

        }
        @Override
        public void onCaptureStart(EGLContext eglContext, int eglVersion, int width, int height, int rotation, int flags) {

            consumer.onCaptureStart(eglContext,eglVersion,width,height,rotation,flags);
            started.set(true);

        }

        @Override
        public void onCaptureRecv(int textureId, int width, int height, int rotation) {

           consumer.onCaptureRecv(textureId,width,height,rotation);

        }

        @Override
        public void onCaptureStop() {

            consumer.onCaptureStop();

        }
    }
}
