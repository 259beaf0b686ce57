/*
 * A dialog for choosing a lotto game, an optional draw time and a date range, then handing them to
 * a listener as strings. The constructor inflates the views, sets the range to the last two months
 * and asks ApiService for the games asynchronously. When the games arrive, the game spinner shows
 * a placeholder at position 0 followed by the games, so spinner position p maps to listGames.get(p
 * - 1). Choosing a game with more than one draw schedule reveals the draw-time row. Search formats
 * the dates through Utility, calls the listener and dismisses.
 */
package daog.cc.cebutres;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import daog.cc.cebutres.Models.DrawSchedule;
import daog.cc.cebutres.Models.Game;
import daog.cc.cebutres.Models.Result;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
	/**
	 * Kept for building spinner adapters and date pickers after construction.
	 */
	private Context context;
	/**
	 * Null until getGames answers; its order matches the game spinner shifted by one position.
	 */
	private List<Game> listGames;
	/**
	 * Non-null only while the selected game has more than one schedule. Search reads the draw-time
	 * spinner only when it is set.
	 */
	private List<DrawSchedule> listDrawSched;

	public interface SearchDialogSubmitButtonListener
	{
		public void searchSubmitButtonClicked(String gameID, String drawTime, String startDate, String endDate);
	}

	private LinearLayout layoutGames, layoutStartDate, layoutEndDate, layoutDrawTime;
	private Spinner spinnerGames, spinnerDrawTime;
	private Button btnSearch, btnCancel;
	private TextView textDrawTime, textStartDate, textEndDate, textGames, textDrawTimeLabel;
	private SearchDialogSubmitButtonListener onSearchClicked;
	/**
	 * Updated by the date pickers and read by Search. The picker bounds compare against them, so
	 * end cannot be picked before start.
	 */
	private Date startDate, endDate;

	public SearchDialog(Context context, SearchDialogSubmitButtonListener listener)
	{
		super(context);
		this.context = context;

		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_search);

		// setup view
		layoutGames = findViewById(R.id.layoutGames);
		layoutStartDate = findViewById(R.id.layoutStartDate);
		layoutEndDate = findViewById(R.id.layoutEndDate);
		layoutDrawTime = findViewById(R.id.layoutDrawTime);
		spinnerGames = findViewById(R.id.spinnerGames);
		spinnerDrawTime = findViewById(R.id.spinnerDrawTime);
		btnSearch = findViewById(R.id.btnSearch);
		btnCancel = findViewById(R.id.btnCancel);

		textDrawTime = findViewById(R.id.textDrawTime);
		textStartDate = findViewById(R.id.textStartDate);
		textEndDate = findViewById(R.id.textEndDate);
		textGames = findViewById(R.id.textGames);
		textDrawTimeLabel = findViewById(R.id.textDrawTimeLabel);

		// Stays hidden until a game with several draw schedules is selected.
		textDrawTimeLabel.setVisibility(View.GONE);
		layoutDrawTime.setVisibility(View.GONE);

		// add event listeners
		layoutGames.setOnClickListener(this);
		layoutStartDate.setOnClickListener(this);
		layoutEndDate.setOnClickListener(this);
		layoutDrawTime.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// Moves back two calendar months and keeps the time of day. If the earlier month is
		// shorter, Calendar clamps the day, so day 31 becomes 30.
		Calendar calStartDate = Calendar.getInstance();
		calStartDate.add(Calendar.MONTH, -2);
		Calendar calEndDate = Calendar.getInstance();

		startDate = calStartDate.getTime();
		endDate = calEndDate.getTime();

		setDefaultDate(startDate, textStartDate);
		setDefaultDate(endDate, textEndDate);

		// get games list
		ApiService apiService = new ApiService(this.context);
		// Loading errors are ignored, so the game spinner stays empty. Its position is then -1 and
		// Search sends game 0.
		apiService.getGames(new Result.ResultsCallback<Game>()
		{
			@Override
			public void onError(String error)
			{
			}

			@Override
			public void resultResponse(List<Game> results)
			{
				listGames = results;
				setupGames();

				// Spinner fires onItemSelected for the initial position 0 once laid out, which
				// clears listDrawSched and hides the draw-time row.
				spinnerGames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						// Reset first so schedules of a previously chosen game do not linger when
						// the new one has zero or one.
						listDrawSched = null;
						if (position > 0)
						{
							Game game = listGames.get(position - 1);
							textGames.setText(game.getName());
							// A game with a single schedule needs no draw-time choice, so that row
							// stays hidden.
							if (game.getDrawSchedules() != null && game.getDrawSchedules().size() > 1)
							{
								listDrawSched = game.getDrawSchedules();
							}
						}else{
							// Position 0 is the "All lotto games" placeholder.
							String item = parent.getSelectedItem().toString();
							textGames.setText(item);
						}
						setupDrawTime();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0)
					{}
				});
			}
		});

		this.onSearchClicked = listener;
	}

	@Override
	public void onClick(View v)
	{
		// The tappable rows forward to their spinners, whose performClick opens the dropdown.
		if (v.equals(layoutGames))
		{
			spinnerGames.performClick();
		}
		else if (v.equals(layoutStartDate))
		{
			// The start picker is capped at the current end date; the end picker is floored at the
			// current start date.
			showDatePickerDialog(textStartDate, startDate, null, endDate);
		}
		else if (v.equals(layoutEndDate))
		{
			showDatePickerDialog(textEndDate, endDate, startDate, null);
		}
		else if (v.equals(layoutDrawTime))
		{
			spinnerDrawTime.performClick();
		}
		else if (v.equals(btnSearch))
		{
			// gameID 0 and an empty draw time tell the listener not to filter on that field.
			String strStartDate = Utility.dateToDBDateString(startDate);
			String strEndDate = Utility.dateToDBDateString(endDate);
			int gameID = 0;
			String dtime = "";

			if (spinnerGames.getSelectedItemPosition() >= 1)
			{
				Game game = listGames.get(spinnerGames.getSelectedItemPosition() - 1);
				gameID = game.getId();
			}

			if(listDrawSched != null){
				// "All" is the first draw-time entry and also means no filter, so dtime stays
				// empty.
				String strDrawTime = spinnerDrawTime.getSelectedItem().toString();
				if (!strDrawTime.equals("All"))
				{
					dtime = strDrawTime;
				}
			}

			this.onSearchClicked.searchSubmitButtonClicked(String.valueOf(gameID), dtime, strStartDate, strEndDate);

			this.dismiss();
		}
		else if (v.equals(btnCancel))
		{
			this.dismiss();
		}
	}

	private void setupGames()
	{
		// The placeholder at index 0 is why every game lookup subtracts one from the spinner
		// position.
		List<String> gameAdapterList = new ArrayList<String>();
		gameAdapterList.add("All lotto games");

		for (Game game : listGames)
		{
			gameAdapterList.add(game.getName());
		}

		setupSpinnerData(gameAdapterList, spinnerGames);
	}

	private void setupDrawTime()
	{
		if(listDrawSched != null && listDrawSched.size() > 1){
			List<String> drawTimeAdapterList = new ArrayList<String>();
			drawTimeAdapterList.add("All");

			for (DrawSchedule drawSched : listDrawSched)
			{
				drawTimeAdapterList.add(drawSched.getTime());
			}

			setupSpinnerData(drawTimeAdapterList, spinnerDrawTime);
			// Routes draw-time picks to this dialog's onItemSelected, which copies the choice into
			// textDrawTime. It is registered again each time the adapter is replaced.
			spinnerDrawTime.setOnItemSelectedListener(this);
			textDrawTimeLabel.setVisibility(View.VISIBLE);
			layoutDrawTime.setVisibility(View.VISIBLE);
		}else{
			textDrawTimeLabel.setVisibility(View.GONE);
			layoutDrawTime.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Only the draw-time spinner reaches this method; the game spinner has its own anonymous
		// listener.
		if (parent.equals(spinnerDrawTime))
		{
			textDrawTime.setText(spinnerDrawTime.getSelectedItem().toString());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{}

	public void setupSpinnerData(List<String> arrList, Spinner spinner)
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item, arrList);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(adapter);
	}

	/**
	 * A null forDate opens the picker on today. Because of the else-if, only one bound is applied;
	 * minDate wins if both are given.
	 */
	public void showDatePickerDialog(final TextView textView, Date forDate, final Date minDate, final Date maxDate)
	{
		// Use the given date, or today, as the default date in the picker
		final Calendar calendar = Calendar.getInstance();
		if (forDate != null)
		{
			calendar.setTimeInMillis(forDate.getTime());
		}
		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day)
			{
				// Only year, month and day are replaced, so the picked date carries the current
				// time of day.
				Calendar cal = Calendar.getInstance();
				cal.set(year, month, day);

				// The TextView's identity decides which field the pick updates; any other view
				// only gets its text set.
				if (textView.equals(textStartDate))
				{
					startDate = cal.getTime();
				}
				else if (textView.equals(textEndDate))
				{
					endDate = cal.getTime();
				}

				String text = Utility.dateToLongFormattedString(cal.getTime());
				textView.setText(text);
			}
		};

		DatePickerDialog datePickerDialog = new DatePickerDialog(this.context, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		if (minDate != null)
		{
			datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
		}
		else if (maxDate != null)
		{
			datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
		}

		datePickerDialog.show();
	}

	/**
	 * Uses the same format as dates picked later, so the labels look the same before and after a
	 * pick.
	 */
	private void setDefaultDate(Date defaultDate, TextView textView)
	{
		String text = Utility.dateToLongFormattedString(defaultDate);
		textView.setText(text);
	}
}
