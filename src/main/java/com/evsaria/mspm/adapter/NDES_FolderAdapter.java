package com.evsaria.mspm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.evsaria.mspm.R;

import java.io.File;
import java.util.ArrayList;

public class NDES_FolderAdapter extends RecyclerView.Adapter<NDES_FolderAdapter.FolderViewHolder> {

  // Lista de rutas de imagenes locales a mostrar en el RecyclerView.
  private final ArrayList<String> paths;

  // Referencia a la activity donde se usa este adaptador,
  // necesaria para el uso de Glide con su ciclo de vida.
  private final Activity activity;

  // Constructor del adaptador con contexto (activity) y la lista de
  // rutas de las imagenes a mostrar.
  public NDES_FolderAdapter(Activity activity, ArrayList<String> paths) {
    this.activity = activity;
    // The list is kept by reference, not copied. After changing it, the caller must notify the
    // adapter.
    this.paths = paths;
  }

  // Indica cuantos items tiene el RecyclerView.
  @Override
  public int getItemCount() {
    return paths.size();
  }

  // Crea una nueva instancia del ViewHolder inflando el layout
  // de cada item desde el archivo XML "ndes_item_folder".
  @Override
  public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater
      .from(parent.getContext())
      .inflate(R.layout.ndes_item_folder, parent, false);
    return new FolderViewHolder(view);
  }

  // Asocia cada posicion de la lista de rutas con su respectiva
  // imagen usando Glide para cargarla y mostrarla en el ImageView.
  @Override
  public void onBindViewHolder(FolderViewHolder holder, int position) {
    // Entries may be null or empty. Those rows show the placeholder image.
    String path = paths.get(position);

    // Si la ruta es válida, carga la imagen desde el archivo local
    // con una firma basada en la hora actual para evitar problemas de cache.
    if (path != null && !path.isEmpty()) {
      // The signature changes every millisecond, so each bind is a new cache key. Glide never
      // reuses an earlier result for this path and reads the file again. This picks up edits saved
      // under the same path, but costs a decode on every scroll.
      Glide.with(activity)
        .load(new File(path))
        .apply(
          new RequestOptions().signature(
            new ObjectKey(String.valueOf(System.currentTimeMillis()))
          )
        )
        .into(holder.thumbnail);

    } else {
      // Si la ruta es nula o vacia, mostrar imagen por defecto.
      Glide.with(activity)
        .load(R.drawable.tempno_image)
        .into(holder.thumbnail);
    }
  }

  // ViewHolder que representa cada item de la lista
  // Contiene una referencia al ImageView donde se muestra la imagen
  class FolderViewHolder extends RecyclerView.ViewHolder {
    ImageView thumbnail;

    FolderViewHolder(View itemView) {
      super(itemView);
      // Enlaza el componente ImageView con el ID definido en el layout.
      thumbnail = itemView.findViewById(R.id.iv_image);
    }
  }
}
