/*
 * Keeps one eagerly built instance whose constructor loads the native library and stores the
 * handle from initns; HK_DataProcess passes that handle with each buffer to process.
 */
package com.branodex;

public class ns {

    private static final ns INSTANCE = new ns();

    /**
     * Handle from initns, passed as the key argument of the native methods.
     */
    private int ns_num;

    private ns(){
        System.loadLibrary("webrtc_ns");
        // 使用8K采样率初始化
        ns_num = initns(8000);
    }

    public static ns getInstance(){
        return INSTANCE;
    }

    public short[] HK_DataProcess( short[] inbuffer){
        return process(ns_num,inbuffer);
    }

    public native int initns(int samplerate);
    public native short[] process(int key,short[] inbuffer);
    public native int free(int key);
    public native short[] charstoshorts(byte[] inbuffer,int outlen,int key);
    public native byte[] shortstochars(short[] inbuffer,int outlen,int key);
}
