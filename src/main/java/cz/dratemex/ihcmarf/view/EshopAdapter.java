package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;

/**
 * Adapter for GridView on Eshop activity.
 * */
public class EshopAdapter extends BaseAdapter {

    /**
     * Context of Eshop activity.
     * */
    Context context;

    /**
     * Array of titles.
     * */
    private String[] titles;

    /**
     * Array of icons.
     * */
    private int[] icons;

    /**
     * Constructor for EshopAdapter.
     * @param context Context of Eshop activity.
     * @param titles Array of titles.
     * @param icons Array of icons.
     * */
    public EshopAdapter(Context context, String[] titles, int[] icons){
        this.context = context;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // Row count follows titles. Icons needs at least as many entries or getView throws
        // ArrayIndexOutOfBoundsException.
        return titles.length;
    }

    /**
     * Rows carry no item object or id; clicks are resolved by position in EshopItemClickListener.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null){
            View gridView = new View(context);
            convertView = inflater.inflate(R.layout.item_eshop, null);
        }

        // set value into textview
        TextView textView = (TextView) convertView
                .findViewById(R.id.eshopTitle);
        textView.setText(titles[position]);

        // set image based on selected text
        ImageView imageView = (ImageView) convertView
                .findViewById(R.id.eshopIcon);

        imageView.setImageResource(icons[position]);

        // A fresh listener on every bind keeps a recycled row tied to its current position.
        convertView.setOnClickListener(new EshopItemClickListener(this, position));

        return convertView;
    }

}
