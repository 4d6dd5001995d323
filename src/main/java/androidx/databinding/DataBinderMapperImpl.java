package androidx.databinding;

/**
 * The app's root mapper, loaded by DataBindingUtil by this name. It merges the app's mapper and,
 * through its collectDependencies, those of the libraries.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.dortedex.bwc.DataBinderMapperImpl());
  }
}
