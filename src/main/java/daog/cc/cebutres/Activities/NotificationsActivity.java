/*
 * Shows a list of notification channels, each with a switch whose starting state comes from the
 * session for that channel's code, and closes when the back row is tapped. Display names and codes
 * come from two parallel string arrays, so entry i in one matches entry i in the other. The
 * adapter receives both lists, the switch states and the session so each row can work with its own
 * channel.
 */
package daog.cc.cebutres.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.Adapter.RecyclerViewNotificationsAdapter;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationsActivity extends AppCompatActivity implements View.OnClickListener{

    private LinearLayout linearBack;

    private RecyclerView recyclerView;
    private RecyclerViewNotificationsAdapter adapter;

    private Session session;

    private List<String> list;
    private List<String> codeList;
    private List<Boolean> switchList;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notifications);

        linearBack = findViewById(R.id.linear_back_button);

        recyclerView = findViewById(R.id.recycler_notifications);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        session = new Session(this);

        list = Arrays.asList(getResources().getStringArray(R.array.notifications_channel_names));
        codeList = Arrays.asList(getResources().getStringArray(R.array.notifications_channels));

        switchList= new ArrayList<>();

        // The loop runs over the names list but reads codeList at the same index, so the codes
        // array needs at least as many entries as the names array or get throws.
        for(int i=0;i<list.size();i++){
            String code = codeList.get(i);
            switchList.add(session.getNotification(code));
        }

        adapter = new RecyclerViewNotificationsAdapter(this,list,codeList,switchList,session);
        recyclerView.setAdapter(adapter);

        linearBack.setOnClickListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        finish();
    }


}
