/*
 * Runnable that, when run, sends one fixed not-logged-in prompt to the stored callback. The kind
 * code given at construction decides which of the two texts is sent.
 */
package com.ixmelia.assistant;

public final class EmptyResultTask implements Runnable
{
    public final int kind;
    public final ResultCallback sink;

    public EmptyResultTask(ResultCallback callback, int kind)
    {
        this.kind = kind;
        sink = callback;
    }

    @Override
    public final void run()
    {
        // 类型 4 提示先登录，其余均提示未登录
        switch (kind)
        {
            case 4:
                sink.onMessage(
                        "请先登录");
                return;
            default:
                sink.onMessage(
                        "未登录");
                return;
        }
    }
}
