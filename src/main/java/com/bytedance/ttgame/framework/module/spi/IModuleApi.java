package com.bytedance.ttgame.framework.module.spi;

/** Marks an SDK module's service interface, the kind ModuleManager hands out. */
public interface IModuleApi {
}
