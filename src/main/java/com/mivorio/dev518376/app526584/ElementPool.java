/*
 * A pool that hands out one element per position. With a dense array the position is the index.
 * With a sparse array the slot is position modulo the slot count, and positions records which
 * position owns each slot, or -1. Subclasses supply array creation, element creation and
 * recycling. ensureCapacity records the requested count and allocates or grows storage. get calls
 * it on every access and then creates, reuses or recycles the slot's element.
 */
package com.mivorio.dev518376.app526584;

import java.util.Arrays;

public abstract class ElementPool<E> {
    private int chunkSize;
    private int minCapacity;
    private E[] elements;
    private int[] positions;
    private int requestedCount;

    protected ElementPool(int chunkSize, int minCapacity) {
        this.chunkSize = chunkSize;
        this.minCapacity = minCapacity;
    }

    protected abstract E[] newArray(int count);
    protected abstract E createElement();
    protected abstract void recycleElement(E element);

    public final void ensureCapacity(int capacity, int count) {
        if (elements != null && capacity > elements.length) {
            // Round up to the next multiple of chunkSize
            capacity = chunkSize * (capacity / chunkSize + 1);
            if (positions != null) {
                if (elements == null || elements.length < positions.length) {
                    throw new IllegalStateException("positions.length > elements.length");
                }
                E[] updated = newArray(capacity);
                int[] updatedPositions = new int[capacity];
                Arrays.fill(updatedPositions, -1);
                for (int i = 0; i < positions.length; i++) {
                    int index = positions[i];
                    if (index != -1) {
                        // Each owned element is rehashed by its position into the larger array.
                        // For example, position 23 moves from slot 3 of 10 to slot 23 of 30.
                        int newIndex = index % capacity;
                        updated[newIndex] = elements[i];
                        updatedPositions[newIndex] = index;
                    } else if (elements[i] != null){
                        recycleElement(elements[i]);
                    }
                }
                elements = updated;
                positions = updatedPositions;
            } else if (elements != null) {
                E[] updated = newArray(capacity);
                System.arraycopy(elements, 0, updated, 0, elements.length);
                elements = updated;
            }
        }
        if (elements == null) {
            // The pool is dense when the count fits. With count 8, capacity 5 and minCapacity 10,
            // 8 ≤ 10, so the array gets max(8,5)=8 slots. With count 50 it would be sparse, with
            // max(5, chunkSize) slots.
            if (count <= Math.max(capacity, minCapacity)) {
                // List will always have the same index, no need to sparsely allocate.
                elements = newArray(Math.max(count, capacity));
                positions = null;
            } else {
                // Capacity is less than total count.  Need to sparsely allocate.
                capacity = Math.max(capacity, chunkSize);
                elements = newArray(capacity);
                positions = new int[capacity];
                Arrays.fill(positions, -1);
            }
        }
        requestedCount = count;
    }

    public final E get(int position) {
        // Passing the current length means ensureCapacity never grows storage here. It only
        // allocates on first use, with the last requested count, which is 0 before any
        // ensureCapacity call.
        int capacity = elements != null ? elements.length : chunkSize;
        ensureCapacity(capacity, requestedCount);
        if (elements != null) {
            // Dense path: position is used as the index directly, so it must be below
            // elements.length.
            if (elements.length >= requestedCount) {
                if (elements[position] == null) {
                    elements[position] = createElement();
                }
                return elements[position];
            } else {
                // Sparse path: with 10 slots, position 23 maps to slot 3.
                int index = position % elements.length;
                if (elements[index] != null) {
                    // A slot held by another position has its element recycled and then returned
                    // for the new position, so recycleElement must leave it reusable. Without a
                    // positions array, ownership can't be checked, so an occupied slot is recycled
                    // on every such access.
                    if (positions == null || positions[index] != position) {
                        recycleElement(elements[index]);
                    }
                } else {
                    elements[index] = createElement();
                }
                if (positions != null) {
                    positions[index] = position;
                }
                return elements[index];
            }
        }
        return null;
    }
}
