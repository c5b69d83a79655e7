/*
 * Runs as the confirm action of the delete-function dialog opened by
 * SceneAddFragment.onItemLongClick. It removes the action group at the given position from the
 * current device's filtered list, shifts the checked-state keys above it down by one so they still
 * line up with list indexes, and then refreshes the list adapter.
 */
package cz.dratemex.ihcmarf.scenes;

class DeleteFunctionTask implements Runnable {
    final SceneAddFragment fragment;
    final int position;

    DeleteFunctionTask(SceneAddFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        // Removing from the list moves every later group down one index, so the checked flags
        // keyed by index must be moved the same way below.
        fragment.currentDevice.filteredActions.remove(position);
        // The deleted group's own flag is dropped first, so it cannot shift onto the group that
        // now takes its index.
        fragment.currentDevice.checkedItems.delete(position);
        for (int i = 0; i < fragment.currentDevice.checkedItems.size(); i++) {
            if (fragment.currentDevice.checkedItems.keyAt(i) > position) {
                // Putting key-1 places the new entry at index i, which pushes the old key to index
                // i+1, where the next line deletes it. For example, keys {3,5} with position 2
                // become {2,4}.
                fragment.currentDevice.checkedItems.put(fragment.currentDevice.checkedItems.keyAt(i) - 1,
                        fragment.currentDevice.checkedItems.valueAt(i));
                fragment.currentDevice.checkedItems.delete(fragment.currentDevice.checkedItems.keyAt(i + 1));
            }
        }
        // Refreshing after both structures change keeps the rows and the checkmarks in step.
        fragment.deviceAdapter.notifyDataSetChanged();
    }
}
