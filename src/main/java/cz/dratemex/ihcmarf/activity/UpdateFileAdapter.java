/*
 * Adapter for the backup list: each row shows a file name and gets new upload and delete listeners
 * bound to that name. The list itself is shared and is edited by ConfirmDeleteListener.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;

import java.util.List;

class UpdateFileAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List files;
    final UpdateDataDialog dialog;

    public UpdateFileAdapter(UpdateDataDialog dialog, Context context, List files) {
        super();
        this.dialog = dialog;
        inflater = LayoutInflater.from(context);
        this.files = files;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return (files == null) ? 0 : files.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup vGroup) {
        View mView;
        // Recycled rows are reused as they are, and only the text and the listeners are replaced
        // below.
        if(view == null) {
            mView = inflater.inflate(R.layout.item_update, vGroup, false);
        } else {
            mView = view;
        }
        TextView mTextView = (TextView) mView.findViewById(R.id.itemUpdateFilename);
        ImageView btnDelete = (ImageView) mView.findViewById(R.id.btnDelete);
        ImageView btnPush = (ImageView) mView.findViewById(R.id.btnUpload);
        mTextView.setText((CharSequence) files.get(position));
        String fileName = (String) files.get(position);
        // New listeners are attached on every bind, so a recycled row never acts on the file name
        // of the item it showed before.
        btnPush.setOnClickListener(new UploadClickListener(this, fileName));
        btnDelete.setOnClickListener(new DeleteClickListener(this, fileName));

        return mView;
    }
}
