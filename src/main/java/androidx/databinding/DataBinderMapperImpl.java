package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil loads by this name, as the data-binding compiler
 * generates it: it merges the app's mapper, which brings in the libraries' mappers it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new net.dravodex.prayermate.DataBinderMapperImpl());
  }
}
