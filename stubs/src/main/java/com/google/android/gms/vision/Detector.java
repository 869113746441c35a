// Stand-in for Google Play services Vision (com.google.android.gms.vision): a detector runs detect on
// each frame it receives and hands what it found to its processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Called by whatever supplies frames (the camera); detection runs on the calling thread. */
    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        Processor<T> current = processor;
        if (current != null)
            current.receiveDetections(new Detections<T>(items));
    }

    public void release() {
        Processor<T> current = processor;
        processor = null;
        if (current != null)
            current.release();
    }

    public interface Processor<T> {

        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {

        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
