/*
 * Shows past trips, one Rider per row, with source, destination, fare rounded to one decimal,
 * date, clock time, AM/PM marker and distance. onBindViewHolder formats the trip date twice, once
 * as a date line and once as an "h:mm a" time string, and the holder's helpers split that time
 * string into its number and its marker. The formatters and the marker check both use the default
 * locale.
 */
package com.dorrivik.macmiil.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.macmiil.R;
import com.dorrivik.macmiil.model.Rider;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MytripsAdapter  extends RecyclerView.Adapter<MytripsAdapter.ViewHolder> {
    private List<Rider> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public MytripsAdapter(Context context, List<Rider> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_my_trips_correct, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Rider rider = mData.get(position);
        holder.tvfrom.setText(rider.getSource());
        holder.tvTo.setText(rider.getDestination());
        // valueOf(double) starts from the double's shortest decimal text, so 12.35 stays 12.35 and
        // HALF_UP gives 12.4, shown as $12.4; a fare of 5 shows as $5.0.
        BigDecimal bd = BigDecimal.valueOf(rider.getFare()).setScale(1, RoundingMode.HALF_UP);
        holder.tvFare.setText("$"+bd);
        // The doubled quote writes one literal apostrophe before the two-digit year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d, ''yy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
        // In an English locale an afternoon trip gives text like "3:05 PM"; setTime and
        // setTimeType both read this same string.
        String formattedDateTime = timeFormat.format(rider.getDate());

        String dateStr = dateFormat.format(rider.getDate());
        holder.tvDate.setText(dateStr);
        holder.setTime(formattedDateTime);
        holder.setTimeType(formattedDateTime);
        holder.setDestance(String.valueOf(rider.getDistance()));

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    // convenience method for getting data at click position
    Rider getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder    {
        TextView tvfrom;
        TextView tvTo;
        TextView tvDate;
        TextView tvTime;
        TextView tvTimeType;
        TextView tvFare;
        ViewHolder(View itemView) {
            super(itemView);
            tvfrom = itemView.findViewById(R.id.tv_daily_source);
            tvTo =  itemView.findViewById(R.id.tv_daily_destination);
            tvDate = itemView.findViewById(R.id.tv_daily_date);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvTimeType = itemView.findViewById(R.id.tv_daily_time_type);
             tvFare =itemView.findViewById(R.id.tv_daily_fare);
        }


        void setTime(String mytime ){
            // Splits on runs of whitespace and keeps the first piece, so "3:05 PM" shows "3:05"; a
            // string with no whitespace shows whole.
            String[] time = mytime.split("\\s+");
            tvTime.setText(time[0]);
        }

        void setTimeType(String time ){
            // The default locale's afternoon marker, the one the formatter writes, shows "PM";
            // any other marker shows "AM".
            if (time.endsWith(new DateFormatSymbols().getAmPmStrings()[Calendar.PM])){
                tvTimeType.setText("PM");
            }
            else{
                tvTimeType.setText("AM");
            }
        }
        void setDestance(String distanceNo ){

          // Looked up on each call rather than cached in the constructor; a distance of 4.2 shows
          // as "4.2 KM".
          TextView dis = this.itemView.findViewById(R.id.tv_dailly_km);
          dis.setText(distanceNo+" KM");
        }


    }




}
