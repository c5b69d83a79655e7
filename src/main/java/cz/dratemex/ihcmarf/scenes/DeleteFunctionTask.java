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
        // position must still be a valid index into filteredActions. remove(int) removes by index,
        // not by value.
        fragment.currentDevice.filteredActions.remove(position);
        fragment.currentDevice.checkedItems.delete(position);
        fragment.deviceAdapter.notifyDataSetChanged();
    }
}
