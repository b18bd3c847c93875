package com.bytedance.ttgame.framework.module.spi;

/** Marks a module's service interface, the kind ModuleManager hands out. */
public interface IModuleApi {
}
