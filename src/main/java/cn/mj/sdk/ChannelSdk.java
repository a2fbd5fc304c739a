package cn.mj.sdk;

/**
 * The channel module that ModuleFactory creates from meta-data fusion_userimp; all its behaviour is
 * GameSdk's.
 */
public class ChannelSdk extends GameSdk {
}
