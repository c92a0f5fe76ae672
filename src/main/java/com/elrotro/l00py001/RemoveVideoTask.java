/*
 * Detaches the finished task's video player from its stage, then disposes the player.
 */
package com.elrotro.l00py001;

class RemoveVideoTask implements Runnable {

    final FinishVideoTask task;

    RemoveVideoTask(FinishVideoTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.player.remove();
        task.player.dispose();
    }
}
