package com.bytedance.game.gffmpeg;

/**
 * 动态库加载器
 */
public interface ILibraryLoader {

    /**
     * 加载具体的动态库
     *
     * @param libName 动态库名
     * @return true 加载成功
     */
    boolean loadLibrary(String libName);
}
