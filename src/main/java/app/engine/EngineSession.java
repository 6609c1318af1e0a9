package app.engine;

import app.remote.ApiClient;

import com.google.crypto.tink.shaded.protobuf.n_2;

import common.EngineState;

import queue.MessageQueue;

public final class EngineSession {
    public final ApiClient client;
    public final EngineConfig config;
    public final EngineTracker tracker;
    public final MessageQueue inputQueue;
    public final MessageQueue outputQueue;
    public final n_2 pendingTimes;
    public EngineState state;
    public EngineState lastState;
    public long deadline;
    public long startTime;

    public EngineSession(ApiClient client, EngineConfig config) {
        this.client = client;
        this.config = config;
        this.tracker = new EngineTracker();
        this.inputQueue = new MessageQueue();
        this.outputQueue = new MessageQueue();
        // Long ring buffer whose capacity is rounded to a power of two.
        n_2 buffer = new n_2();
        int capacity = 16;
        if (Integer.bitCount(16) != 1) {
            capacity = Integer.highestOneBit(15) << 1;
        }
        buffer.a = 0;
        buffer.b = 0;
        buffer.d = new long[capacity];
        buffer.c = capacity - 1;
        this.pendingTimes = buffer;
        this.state = EngineState.DEFAULT;
        this.deadline = -9223372036854775807L;
    }
}
