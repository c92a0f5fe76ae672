package com.elrotro.utils;

import com.badlogic.gdx.utils.Array;

/**
 * Draws the items in random order without repeats; once all are drawn, a new round begins.
 */
public class RandomUtil<T> {
    private final T[] items;
    private final Array<T> round = new Array<>();

    public RandomUtil(T[] items) {
        this.items = items;
    }

    public T getListRandom() {
        if (round.isEmpty()) {
            round.addAll(items);
            round.shuffle();
        }
        return round.pop();
    }
}
