/*
 * Wallet screen that lists the user's coin balances, followed by three fixed action rows: add
 * credit, convert coin and transaction history. Balances live in the shared UserSingleton, which
 * Utility.updateUserBalance refreshes from the server using the token saved in "Prefs".
 * updateCoins then rebuilds the list from the singleton. The list holds a synthetic winnings entry
 * first and then every coin type. The adapter gets both the list and the action labels, so row
 * positions past the list's size map to actions. Returning from a started activity refreshes
 * balances again, and the convert dialog posts a conversion and refreshes when it succeeds.
 */
package daog.cc.cebutres.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.Adapter.RecyclerViewWalletAdapter;
import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Session;
import daog.cc.cebutres.Utility;

import java.util.ArrayList;
import java.util.List;

public class WalletActivity extends AppCompatActivity implements View.OnClickListener, RecyclerViewWalletAdapter.OnItemClickListener, AdapterView.OnItemSelectedListener {
	private Context context;
	private Activity activity;
	private LinearLayout linearBackButton;
	private TextView txtUserWinnings, txtUserBalance;
	private SharedPreferences sharedPreferences;
	private String token;
	private ApiService apiService;
	private ProgressBar progressBar;
	private List<CoinType> list;
	private List<String> stringList;
	private RecyclerViewWalletAdapter adapter;
	private RecyclerView recyclerWallet;

	private boolean NOT_APP_STORE = false;

	private Button btnConvertSubmit, btnConvertCancel;
	private EditText editConvertAmount;
	/**
	 * The convert dialog and its views are fields because listeners created inside onItemClick
	 * read and dismiss them later. Each time the dialog opens, these fields are replaced.
	 */
	private AlertDialog dialog;
	private Spinner spinnerCoinSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		activity = this;

		linearBackButton = findViewById(R.id.linear_back_button);
		recyclerWallet = findViewById(R.id.recycler_wallet);
		recyclerWallet.setLayoutManager(new LinearLayoutManager(this));
		progressBar = findViewById(R.id.progressBar);

		progressBar.setVisibility(View.GONE);
		linearBackButton.setOnClickListener(this);

		txtUserBalance = findViewById(R.id.txt_user_balance);
		txtUserWinnings = findViewById(R.id.txt_user_winnings);

		apiService = new ApiService(this);
		sharedPreferences = getSharedPreferences("Prefs", MODE_PRIVATE);
		token = sharedPreferences.getString("token", null);
		context = this;

		// This first refresh passes no completion runnable, so the coin list built below comes
		// from whatever UserSingleton already holds. The last argument is the token-expired
		// handler built by Utility for this activity.
		Utility.updateUserBalance(apiService, token, null, txtUserWinnings, txtUserBalance, progressBar, null, Utility.tokenExpiredFinishActivity(activity));

		Session session = new Session(this);
		NOT_APP_STORE = session.isAppActivated();

		// The list must exist before the adapter is built. The adapter gets this same list object,
		// and updateCoins changes it in place rather than replacing it.
		list = new ArrayList<>();
        stringList = new ArrayList<>();
        // The order matters. onItemClick maps the first row after the coins to index 0 (add
        // credit), the next to 1 (convert) and the next to 2 (history).
        stringList.add("Add credit");
        stringList.add("Convert Coin");
        stringList.add("Transaction History");

		adapter = new RecyclerViewWalletAdapter(this, list, stringList, this);
		recyclerWallet.setAdapter(adapter);

		updateCoins();
	}

    /**
     * Clears and refills the shared list, then notifies the adapter. Example: with two coin types
     * the list holds three entries, the winnings row with id "-1" at 0 and the coins at 1 and 2,
     * so adapter rows 3, 4 and 5 become the three actions. us.balance must be set before this
     * runs.
     */
    public void updateCoins() {
        list.clear();
        UserSingleton us = UserSingleton.getInstance();
        CoinType winningType = new CoinType("-1", "DIAMOND", us.balance.getWinnings());
        list.add(winningType);
        list.addAll(us.coinTypes);
        adapter.notifyDataSetChanged();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from a started activity, whatever its request or result code, refetches
		// balances and rebuilds the coin list once the fetch completes.
		Utility.updateUserBalance(apiService, token, null, txtUserWinnings, txtUserBalance, progressBar, new Runnable() {
			@Override
			public void run() {
				updateCoins();
			}
		}, Utility.tokenExpiredFinishActivity(activity));
	}

	@Override
	public void onClick(View v) {
		if(linearBackButton.getId() == v.getId()) {
			finish();
		}
	}

	@Override
	public void onItemClick(int position) {
	    // Clicks on coin rows (positions below list.size()) do nothing. Example: with 3 entries in
	    // the list, position 4 gives 4 - 3 = 1, which opens the convert dialog.
	    if(position >= list.size()) {
	        switch (position - list.size()) {
                case 0:
                    // Request codes 3 and 2 are not checked in onActivityResult, which refreshes
                    // for both.
                    startActivityForResult(new Intent(this, RevisedCashinActivity.class), 3);
                    break;
                case 1:
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    final View dialogView = getLayoutInflater().inflate(R.layout.convert_dialog, null);
                    builder.setView(dialogView);
                    // Because the dialog can't be cancelled, it closes only through its cancel
                    // button or a successful conversion.
                    builder.setCancelable(false);

                    editConvertAmount = dialogView.findViewById(R.id.edt_convert_amount);
                    btnConvertSubmit = dialogView.findViewById(R.id.btn_convert_submit);
                    btnConvertCancel = dialogView.findViewById(R.id.btn_convert_cancel);
                    spinnerCoinSend = dialogView.findViewById(R.id.spinner_coin_send);

                    UserSingleton us = UserSingleton.getInstance();

                    List<CoinType> coinTypes = us.coinTypes;
                    ArrayList<String> spinnerData = new ArrayList<>();
                    for (CoinType ct : coinTypes) {
                        // Spinner labels follow the order of us.coinTypes, so a spinner position
                        // is a valid index into that list.
                        spinnerData.add(ct.getName() + " " + ct.getCoinBalance());
                    }
                    Utility.setupSpinnerData(spinnerData, spinnerCoinSend, this);
                    spinnerCoinSend.setOnItemSelectedListener(this);
                    // Preselects the coin last chosen anywhere in the app. onItemSelected writes
                    // any new choice back to the same singleton field.
                    spinnerCoinSend.setSelection(us.selectedCoinTypeIndex);

                    btnConvertSubmit.setEnabled(true);
                    btnConvertSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserSingleton us = UserSingleton.getInstance();
                            // The coin is read from the singleton at submit time, so it matches
                            // the spinner's current selection.
                            CoinType coinType = us.coinTypes.get(us.selectedCoinTypeIndex);

                            // The button stays disabled until the request answers, which prevents
                            // duplicate conversions; both callbacks re-enable it.
                            btnConvertSubmit.setEnabled(false);
                            apiService.converWinningToCredit(token, editConvertAmount.getText().toString(), coinType.getId(), new Result.ResultCallback<String>() {
                                @Override
                                public void resultResponse(String response) {
                                    // On success the balances are refetched with the trailing
                                    // arguments null and true, and updateCoins runs when that
                                    // refresh finishes. The dialog is dismissed right away,
                                    // without waiting for the refresh.
                                    Utility.updateUserBalance(apiService, token, null, txtUserWinnings, txtUserBalance, progressBar, new Runnable() {
                                        @Override
                                        public void run() {
                                            updateCoins();
                                        }
                                    }, Utility.tokenExpiredFinishActivity(activity), null, true);

                                    dialog.dismiss();
                                    btnConvertSubmit.setEnabled(true);
                                }

                                @Override
                                public void onError(String error) {
                                    Utility.showErrorMessage(context, error);
                                    btnConvertSubmit.setEnabled(true);
                                }
                            });
                        }
                    });
                    btnConvertCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // show() builds and displays the dialog in one step. The returned instance is
                    // kept so the submit and cancel listeners can dismiss it.
                    dialog = builder.show();
                    break;
                case 2:
                    startActivityForResult(new Intent(this, TransactionsActivity.class), 2);
                    break;
            }
        }
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Only the convert dialog's spinner updates the selected coin index.
		if(parent.getId() == spinnerCoinSend.getId()) {
			UserSingleton.getInstance().selectedCoinTypeIndex = position;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
