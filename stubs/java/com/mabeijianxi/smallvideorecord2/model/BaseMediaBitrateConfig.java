// Stand-in for small-video-record2 (mabeijianxi): base of the encoder bitrate modes.
package com.mabeijianxi.smallvideorecord2.model;

public abstract class BaseMediaBitrateConfig {
}
