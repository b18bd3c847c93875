package com.bytedance.ttgame.framework.module.spi;

/** Marks the public interface of an SDK module, the type ModuleManager looks services up by. */
public interface IModuleApi {
}
