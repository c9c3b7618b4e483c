/*
 * Shows a two-column grid of exams fetched from the server and opens FltListActivity for the
 * tapped exam. onCreate sets up the grid, starts a background sync of the test list, then requests
 * the exam list using the user id and hash stored in the "user" preferences. A reply that is
 * HTTP-successful with flag 1 is stored in testList and handed to ExamRecyclerAdapter. Any other
 * reply only logs a warning, and a failed call also shows a toast. Without network, an alert
 * dialog is shown and no request is made.
 */
package com.nortazo.flt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nortazo.R
import com.nortazo.classes.BackgroundSync
import com.nortazo.classes.NetworkUtils
import com.nortazo.classes.Utils
import com.nortazo.constants.URL
import com.nortazo.model.RestApi
import com.nortazo.model.TestRepo
import com.wang.avi.AVLoadingIndicatorView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class FltExamActivity : AppCompatActivity() {

    /**
     * Assigned only inside onResponse, so reading it before a successful reply throws
     * UninitializedPropertyAccessException.
     */
    lateinit var testList: List<TestRepo.TestData>

    private fun fetchExamList() {
        if (Utils.isNetworkAvailable(this)) {
            val progressBar = findViewById<AVLoadingIndicatorView>(R.id.avi)
            progressBar.visibility = View.VISIBLE
            progressBar.show()
            val preferences =
                getSharedPreferences("user", Context.MODE_PRIVATE)
            // A missing key falls back to the given default, so the request is still sent.
            val userId = preferences.getString("user_id", "")
            val userHash = preferences.getString("user_hash", "")
            val retrofit = NetworkUtils.initRetrofit(URL.BASEURL_HOME.url)
            val api = retrofit.create(RestApi::class.java)
            // The answer fills the grid with the exams
            api.getFltExamList(userId, userHash, 1115L).enqueue(object : Callback<TestRepo> {
                override fun onResponse(call: Call<TestRepo>, response: Response<TestRepo>) {
                    // The spinner is hidden before the result is checked, so it stops on every
                    // HTTP reply, including errors.
                    progressBar.hide()
                    // A null body makes the flag comparison false, so it takes the warning branch
                    // just like an HTTP error.
                    if (response.isSuccessful && response.body()?.flag == 1) {
                        // A null testData becomes an empty list, so the adapter is still set and
                        // the empty-state text can appear.
                        testList = response.body()?.testData ?: emptyList()
                        // The no-record text is only ever made visible here and is never hidden
                        // again.
                        if (testList.isEmpty()) findViewById<TextView>(R.id.norecord).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recycler_view).adapter = ExamRecyclerAdapter(testList, this@FltExamActivity)
                    } else Timber.w("getFltExamList: %d", response.code())
                }

                // Runs when no HTTP reply arrives at all, such as on a timeout or a dropped
                // connection.
                override fun onFailure(call: Call<TestRepo>, t: Throwable) {
                    Timber.e("getFltExamList: %s", t.message)
                    progressBar.hide()
                    Toast.makeText(this@FltExamActivity, R.string.error_msg, Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            Timber.d("No network available")
            Utils.showAlertDialog(
                this,
                getString(R.string.network),
                getString(R.string.no_network_Connection),
                false
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recycler_list)

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        // The sync is started before the fetch, but nothing waits for it to finish before the exam
        // list is requested.
        initData()
        fetchExamList()
    }

    /**
     * Its testList parameter shadows the activity's field. The context is used only to start the
     * next activity.
     */
    inner class ExamRecyclerAdapter(val testList: List<TestRepo.TestData>, val context: Context) :
        RecyclerView.Adapter<ExamRecyclerAdapter.ViewHolder>() {
        var pos = 0
        override fun getItemCount(): Int {
            return testList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.itemView.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_12th_science)
            val tvTitle = holder.itemView.findViewById<TextView>(R.id.tvTitle1)
            tvTitle.text = testList[position].testName
            // The listener captures the position at bind time, and each rebind replaces the
            // previous listener.
            holder.cv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(context, FltListActivity::class.java)
                    intent.putExtra("exam_id", testList[position].testId)
                    intent.putExtra("exam_name", testList[position].testName)
                    intent.putExtra("sub_category", testList[position].testName)
                    context.startActivity(intent)
                    // Resolves to the enclosing activity because the adapter is an inner class. It
                    // must follow startActivity for the transition to apply.
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out)
                }

            })
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.home_item_shape, parent, false)
            return ViewHolder(itemView)
        }

        /**
         * All views are looked up once, when the holder is created. Binding depends on cv existing
         * in home_item_shape, since a null card would fail in setOnClickListener.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var testName = itemView.findViewById<TextView>(R.id.testname)
            var totalQuestion = itemView.findViewById<TextView>(R.id.totalquestion)
            var totalTime = itemView.findViewById<TextView>(R.id.totaltime)
            var explanation = itemView.findViewById<TextView>(R.id.explanation)
            var resultDescription = itemView.findViewById<ImageView>(R.id.rlResultDesc)
            var newTest = itemView.findViewById<TextView>(R.id.tvNewTest)
            var percentage = itemView.findViewById<TextView>(R.id.total_percentage)
            var markObtain = itemView.findViewById<TextView>(R.id.tvMarkObtain)
            var cv = itemView.findViewById<CardView>(R.id.cv_list_item)
        }

    }

    /**
     * Only starts the sync and returns at once; any sync errors stay inside BackgroundSync.
     */
    private fun initData() {
        // The tests of the exams are read from the test table by FltListActivity
        BackgroundSync.syncTestList(this)
    }
}
