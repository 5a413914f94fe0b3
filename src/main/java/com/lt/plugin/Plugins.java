package com.lt.plugin;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * The installed plug-ins, found through META-INF/services; null when none is installed.
 */
public class Plugins {
    public static MediaPicker getMediaPicker() {
        return find(MediaPicker.class);
    }

    public static IAudioRecorder getAudioRecorder() {
        return find(IAudioRecorder.class);
    }

    private static <T> T find(Class<T> type) {
        Iterator<T> it = ServiceLoader.load(type, Plugins.class.getClassLoader()).iterator();
        return it.hasNext() ? it.next() : null;
    }
}
