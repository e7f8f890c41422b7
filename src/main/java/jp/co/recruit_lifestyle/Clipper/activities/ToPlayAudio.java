package jp.co.recruit_lifestyle.Clipper.activities;

/**
 * Plays the recording in the "video_path" extra exactly as PLayVideo does.
 */
public class ToPlayAudio extends PLayVideo {
}
