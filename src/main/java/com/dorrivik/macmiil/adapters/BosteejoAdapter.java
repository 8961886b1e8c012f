/*
 * Feeds a RecyclerView from a list of Bosteejo entries, using the same list_rides row layout as
 * RideAdapter but hiding the driver name and showing only distance, time and a fixed booking
 * label. The list is stored as given, not copied, so later changes to it appear once the adapter
 * is notified. Tapping a row's button sends that entry's driver id, name, phone, plate, vehicle
 * type, colour, location and rider count to the listener, if one is set by then.
 */
package com.dorrivik.macmiil.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.macmiil.R;
import com.dorrivik.macmiil.model.Bosteejo;
import com.google.firebase.firestore.GeoPoint;

import java.util.List;

public class BosteejoAdapter extends RecyclerView.Adapter<BosteejoAdapter.ViewHolder> {
    private List<Bosteejo> mData;
    private LayoutInflater mInflater;
    /**
     * Null until setClickListener is called; a tap with no listener does nothing.
     */
    private BoosteejoClickListener mClickListener;

    // data is passed into the constructor
    public BosteejoAdapter(Context context, List<Bosteejo> data) {
        this.mData = data;
        this.mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; the parent is still
        // passed so the row root's layout params resolve.
        View view = mInflater.inflate(R.layout.list_rides, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Captured by the click lambda, so the button reports the entry bound here; rebinding a
        // recycled holder replaces the listener.
        final Bosteejo driver = mData.get(position);
        holder.tvDriverName.setVisibility(View.GONE);
        holder.btnBook.setText("Boos ii Qabo");
        // Shown without a unit, unlike RideAdapter which appends Km.
        holder.tvKm.setText(String.valueOf(driver.getDistance()));
        holder.tvTime.setText(driver.getTime());
        holder.btnBook.setOnClickListener(v -> {
            // The listener field is read at tap time, so one set after binding still gets clicks.
            if (mClickListener != null)
                mClickListener.onItemClick(driver.getDriverID(),driver.getName(),driver.getPhone(),driver.getPlate(),driver.getVehicleType(),driver.getVehicleColor(),driver.getLocation(),driver.getNoOfRiders());
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setClickListener(BoosteejoClickListener clickListener) {
        this.mClickListener = clickListener;
    }


    public class ViewHolder extends RecyclerView.ViewHolder  {
        TextView  tvDriverName;
        TextView  tvKm, tvTime;
        Button  btnBook;
        TextView tvVehicleInfo;
        TextView tvPassengers;
        TextView tvDestinations;
        TextView tvFare;
        ImageView iconDest,iconPass;
        ViewHolder(View itemView) {
            super(itemView);
            tvDriverName = itemView.findViewById(R.id.driver_name);
            tvVehicleInfo = itemView.findViewById(R.id.vehicle_info);
            tvKm = itemView.findViewById(R.id.tv_km);
            tvTime = itemView.findViewById(R.id.min_away);
            btnBook = itemView.findViewById(R.id.btn_book);
            tvPassengers =  itemView.findViewById(R.id.tv_passengers);
            tvDestinations = itemView.findViewById(R.id.tv_destinations);
            iconDest  = itemView.findViewById(R.id.icon_destination);
            iconPass = itemView.findViewById(R.id.icon_passengers);
        }
    }

    public interface BoosteejoClickListener {
        void onItemClick(String driverId,String driverName,String phone, String driverPlate,String vehicleType,String vehicleColor,GeoPoint driverLocation,int noOfRider);
    }
}
