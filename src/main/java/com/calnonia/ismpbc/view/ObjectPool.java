/*
 * A fixed-capacity LIFO stack of weak references, with synchronized push and pop. pop returns null
 * when the stack is empty or when the referenced object has already been collected. push returns
 * false once every slot is taken.
 */
package com.calnonia.ismpbc.view;

import java.lang.ref.WeakReference;

public final class ObjectPool<T> {
    private WeakReference<T>[] items;
    private int topIndex = -1;

    @SuppressWarnings("unchecked")
    public ObjectPool(int capacity) {
        this.items = new WeakReference[capacity];
    }

    @SuppressWarnings("unchecked")
    public synchronized T pop() {
        if (topIndex == -1 || topIndex > this.items.length) {
            return null;
        }
        T t = this.items[topIndex].get();
        // The popped slot is cleared so the stack no longer holds the reference wrapper.
        this.items[topIndex] = null;
        topIndex--;
        return t;
    }

    public synchronized boolean push(T t) {
        if (topIndex == -1 || topIndex < this.items.length - 1) { // 是否还有空位
            this.items[++topIndex] = new WeakReference<T>(t);
            return true;
        }
        return false; // 已满
    }
}
