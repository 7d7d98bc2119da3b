// Stand-in for the RTC SDK's music player (the maker's own SDK, never fetched; no audio is played).
// It keeps the music params, each music's state and volumes, and one observer per music id, through
// which whoever plays the far side reports start, progress and completion.
package com.tencent.liteav.audio;

import java.util.HashMap;
import java.util.Map;

public class TXAudioEffectManager {

    public interface TXMusicPlayObserver {
        void onStart(int id, int errCode);

        void onPlayProgress(int id, long curPtsMS, long durationMS);

        void onComplete(int id, int errCode);
    }

    public static class AudioMusicParam {
        public int id;
        public String path;
        public int loopCount;
        public boolean publish;

        public AudioMusicParam(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    public final Map<Integer, AudioMusicParam> musics = new HashMap<>();
    public final Map<Integer, String> musicStates = new HashMap<>();
    public final Map<Integer, TXMusicPlayObserver> observers = new HashMap<>();
    public final Map<Integer, Integer> publishVolumes = new HashMap<>();
    public final Map<Integer, Integer> playoutVolumes = new HashMap<>();
    public int allMusicVolume = 100;

    public boolean startPlayMusic(AudioMusicParam param) {
        musics.put(param.id, param);
        musicStates.put(param.id, "playing");
        return true;
    }

    public void setMusicObserver(int id, TXMusicPlayObserver observer) {
        observers.put(id, observer);
    }

    public void stopPlayMusic(int id) {
        musicStates.put(id, "stopped");
    }

    public void pausePlayMusic(int id) {
        musicStates.put(id, "paused");
    }

    public void resumePlayMusic(int id) {
        musicStates.put(id, "playing");
    }

    public void setMusicPublishVolume(int id, int volume) {
        publishVolumes.put(id, volume);
    }

    public void setMusicPlayoutVolume(int id, int volume) {
        playoutVolumes.put(id, volume);
    }

    public void setAllMusicVolume(int volume) {
        allMusicVolume = volume;
    }
}
