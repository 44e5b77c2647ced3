/*
 * Holds a buffer's offset, size, timestamp and data plus a listener and decoder; reset clears all
 * but those last two.
 */
package org.cocos2dx.lib;

import codec.Listener;
import codec.Decoder;

class BufferState {
    long offset;
    long size;
    long timestamp;
    byte[]      data;

    Listener listener = null;
    Decoder decoder = null;


BufferState()  {
        this.reset();
        }

void reset()  {
        offset = 0;
        size = 0;
        timestamp = 0;
        data = null;
        }
    }
