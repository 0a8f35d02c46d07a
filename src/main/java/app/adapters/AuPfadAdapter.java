/*
 * Feeds a list of labelled date-input rows, each showing one code string, and reports taps on a
 * row to a RowClickListener. The constructor and setRows make the same choice of rows: one row
 * when singleRow is set, otherwise four rows ending with the projekt code when fullList is false,
 * or three rows when it is true. getView builds each cell afresh from the rows array, tags its
 * input with the row's tag and wires it to the shared clickListener, so the callback can tell rows
 * apart.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import models.InputType;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.AuPfadRow;
import selronor.randstad.com.selronor.view_components.UIRSPTInput;

public class AuPfadAdapter extends BaseAdapter {
	// Adapter for auf/mit Pfad list
	
	public interface RowClickListener {
		/**
		 * Receives the row's tag value, such as 3 for the messe row, not its position in the list.
		 */
		void onRowClick(int index);
	}
	
	Context context;
	AuPfadRow[] rows = null;
	RowClickListener listener;
	/**
	 * singleRow and fullList are unboxed in the if tests, so both must be non-null.
	 */
	Boolean singleRow;
	Boolean fullList;
	
	/**
	 * Overwritten on each getView call, so these hold only the views of the last row built.
	 */
	UIRSPTInput inputView;
	RelativeLayout container;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag was set in getView to the row's tag, so a tap on the messe row passes 3.
			int index = (int)view.getTag();
			
			// a row reacts to its first click only
			view.setOnClickListener(null);
			// Because getView inflates new views, a row drawn again after notifyDataSetChanged
			// becomes clickable once more.
			listener.onRowClick(index);
		}
	};
	
	public AuPfadAdapter(Context c, RowClickListener cListener, Boolean singleInputRow, Boolean isFullList,
						 String auCode, String reiseCode, String messeCode, String projektCode)
	{
		context = c;
		listener = cListener;
		singleRow = singleInputRow;
		fullList = isFullList;
		
		if(singleRow) {
			rows = new AuPfadRow[]{ new AuPfadRow(context.getString(R.string.kategorie_template_auf_pfad),auCode,1)};
		} else {
			if(!fullList) {
				rows = new AuPfadRow[]{
						new AuPfadRow(context.getString(R.string.kategorie_template_auf_pfad),auCode,1),
						new AuPfadRow(context.getString(R.string.kategorie_template_reiseschiene),reiseCode,2),
						new AuPfadRow(context.getString(R.string.kategorie_template_messe),messeCode,3),
						new AuPfadRow(context.getString(R.string.kategorie_template_projekt),projektCode,4),
				};
			} else {
				rows = new AuPfadRow[]{
						new AuPfadRow(context.getString(R.string.kategorie_template_auf_pfad),auCode,1),
						new AuPfadRow(context.getString(R.string.kategorie_template_reiseschiene),reiseCode,2),
						new AuPfadRow(context.getString(R.string.kategorie_template_messe),messeCode,3),
				};
			}
		}
	}
	
	/**
	 * Rebuilds rows with the same choice as the constructor, so the row count fixed at
	 * construction stays the same; notifyDataSetChanged then redraws the list.
	 */
	public void setRows(String auCode, String reiseCode, String messeCode, String projektCode)
	{
		if(singleRow) {
			rows = new AuPfadRow[]{ new AuPfadRow(context.getString(R.string.kategorie_template_auf_pfad),auCode,1) };
		} else {
			if(!fullList) {
				rows = new AuPfadRow[]{
						new AuPfadRow(context.getString(R.string.kategorie_template_auf_pfad), auCode, 1),
						new AuPfadRow(context.getString(R.string.kategorie_template_reiseschiene), reiseCode, 2),
						new AuPfadRow(context.getString(R.string.kategorie_template_messe), messeCode, 3),
						new AuPfadRow(context.getString(R.string.kategorie_template_projekt), projektCode, 4),
				};
			} else {
				rows = new AuPfadRow[]{
						new AuPfadRow(context.getString(R.string.kategorie_template_auf_pfad), auCode, 1),
						new AuPfadRow(context.getString(R.string.kategorie_template_reiseschiene), reiseCode, 2),
						new AuPfadRow(context.getString(R.string.kategorie_template_messe), messeCode, 3),
				};
			}
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return rows.length;
	}

	@Override
	public Object getItem(int i) {
		return rows[i];
	}

	@Override
	public long getItemId(int i) {
		// All rows share id 0, so callers tell rows apart by tag or position.
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// A new cell is inflated on every call, and the recycled view passed in is ignored.
		View cell = LayoutInflater.from(context).inflate(R.layout.item_auf_mit_pfad,null);
		
		inputView = cell.findViewById(R.id.auf_pfad_row_input);
		container = cell.findViewById(R.id.auf_pfad_container);
		
		AuPfadRow row = rows[i];
		// Every row is set up as a DATE input, whichever code it holds; the code string then fills
		// the edit field.
		inputView.setup(context,row.auSettingLeft,false,false, InputType.DATE);
		inputView.getEtField().setText(row.auSettingRight);
		
		container.setTag(row.tag);
		inputView.setTag(row.tag);
		
		// Without a listener the rows get no click handler and ignore taps.
		if(listener != null) {
			inputView.setOnClickListener(clickListener);
		}
		
		return cell;
	}
}
