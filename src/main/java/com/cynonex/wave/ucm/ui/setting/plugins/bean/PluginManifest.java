/*
 * Holds a plugin's manifest (name, version, icons, requested permissions, display scopes, type,
 * minimum SDK version, entry paths and menu events) and carries it between Android components as a
 * Parcel. The outer class nests three Parcelable types: PluginShowInWave pairs a module with its
 * scopes, MenuOption wraps a list of Wave entries, and Wave pairs an event with a path. Each type
 * writes its fields in writeToParcel and reads them back in its Parcel constructor in the same
 * order, so those two methods must always be edited together. Getters turn a null String into an
 * empty string and a null List into a new empty list; getMenu_option is the only getter that can
 * return null.
 */
package com.cynonex.wave.ucm.ui.setting.plugins.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PluginManifest implements Parcelable {

    private String name;
    private String version;
    private String description;
    private String icon;
    private String extend_icon;
    /**
     * Parcelled with writeStringList and createStringArrayList, so a null list comes back as null
     * rather than empty.
     */
    private List<String> permissions;
    /**
     * Parcelled as a typed list and rebuilt with PluginShowInWave.CREATOR.
     */
    private List<PluginShowInWave> plugin_show_in_wave;
    private String plugin_type;
    private String minimum_SDK_version;
    private String index_path;
    private String uninstall_path;
    /**
     * Nested Parcelable that may be null; it is written last and read last.
     */
    private MenuOption menu_option;

    /**
     * Reads all twelve fields in exactly the order writeToParcel writes them; reading one field
     * out of place would shift every later value into the wrong field or fail on a type mismatch.
     */
    protected PluginManifest(Parcel in) {
        name = in.readString();
        version = in.readString();
        description = in.readString();
        icon = in.readString();
        extend_icon = in.readString();
        permissions = in.createStringArrayList();
        plugin_show_in_wave = in.createTypedArrayList(PluginShowInWave.CREATOR);
        plugin_type = in.readString();
        minimum_SDK_version = in.readString();
        index_path = in.readString();
        uninstall_path = in.readString();
        // MenuOption's class loader resolves the class name that writeParcelable stored; a null
        // menu_option is written as null and read back as null.
        menu_option = in.readParcelable(MenuOption.class.getClassLoader());
    }

    /**
     * Android requires this static CREATOR to rebuild a PluginManifest from a Parcel; newArray
     * sizes arrays for parcelled arrays of manifests.
     */
    public static final Creator<PluginManifest> CREATOR = new Creator<PluginManifest>() {
        @Override
        public PluginManifest createFromParcel(Parcel in) {
            return new PluginManifest(in);
        }

        @Override
        public PluginManifest[] newArray(int size) {
            return new PluginManifest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(version);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeString(extend_icon);
        dest.writeStringList(permissions);
        dest.writeTypedList(plugin_show_in_wave);
        dest.writeString(plugin_type);
        dest.writeString(minimum_SDK_version);
        dest.writeString(index_path);
        dest.writeString(uninstall_path);
        dest.writeParcelable(menu_option, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version == null ? "" : version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon == null ? "" : icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getExtend_icon() {
        return extend_icon == null ? "" : extend_icon;
    }

    public void setExtend_icon(String extend_icon) {
        this.extend_icon = extend_icon;
    }

    /**
     * When permissions is null this returns a fresh list each call, so items added to it are not
     * kept; call setPermissions to store a list.
     */
    public List<String> getPermissions() {
        return permissions == null ? new ArrayList<>() : permissions;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    /**
     * As with getPermissions, a fresh empty list is returned and not stored when the field is
     * null.
     */
    public List<PluginShowInWave> getPlugin_show_in_wave() {
        return plugin_show_in_wave == null ? new ArrayList<>() : plugin_show_in_wave;
    }

    public void setPlugin_show_in_wave(List<PluginShowInWave> plugin_show_in_wave) {
        this.plugin_show_in_wave = plugin_show_in_wave;
    }

    public String getPlugin_type() {
        return plugin_type == null ? "" : plugin_type;
    }

    public void setPlugin_type(String plugin_type) {
        this.plugin_type = plugin_type;
    }

    public String getMinimum_SDK_version() {
        return minimum_SDK_version == null ? "" : minimum_SDK_version;
    }

    public void setMinimum_SDK_version(String minimum_SDK_version) {
        this.minimum_SDK_version = minimum_SDK_version;
    }

    public String getIndex_path() {
        return index_path == null ? "" : index_path;
    }

    public void setIndex_path(String index_path) {
        this.index_path = index_path;
    }

    public String getUninstall_path() {
        return uninstall_path == null ? "" : uninstall_path;
    }

    public void setUninstall_path(String uninstall_path) {
        this.uninstall_path = uninstall_path;
    }

    /**
     * Unlike the other getters this passes null through, so callers must check before calling
     * getWave.
     */
    public MenuOption getMenu_option() {
        return menu_option;
    }

    public void setMenu_option(MenuOption menu_option) {
        this.menu_option = menu_option;
    }

    /**
     * Pairs one module name with a list of scope strings; its parcel order is scopes, then module.
     */
    public static class PluginShowInWave implements Parcelable {

        private List<String> scopes;
        private String module;

        public List<String> getScopes() {
            return scopes == null ? new ArrayList<>() : scopes;
        }

        public void setScopes(List<String> scopes) {
            this.scopes = scopes;
        }

        public String getModule() {
            return module == null ? "" : module;
        }

        public void setModule(String module) {
            this.module = module;
        }

        /**
         * Reads scopes, then module, matching writeToParcel.
         */
        protected PluginShowInWave(Parcel in) {
            scopes = in.createStringArrayList();
            module = in.readString();
        }

        public static final Creator<PluginShowInWave> CREATOR = new Creator<PluginShowInWave>() {
            @Override
            public PluginShowInWave createFromParcel(Parcel in) {
                return new PluginShowInWave(in);
            }

            @Override
            public PluginShowInWave[] newArray(int size) {
                return new PluginShowInWave[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(scopes);
            dest.writeString(module);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Wraps the list of Wave entries that a plugin defines for its menu.
     */
    public static class MenuOption implements Parcelable {

        private List<Wave> wave;

        protected MenuOption(Parcel in) {
            wave = in.createTypedArrayList(Wave.CREATOR);
        }

        public static final Creator<MenuOption> CREATOR = new Creator<MenuOption>() {
            @Override
            public MenuOption createFromParcel(Parcel in) {
                return new MenuOption(in);
            }

            @Override
            public MenuOption[] newArray(int size) {
                return new MenuOption[size];
            }
        };

        /**
         * Returns an unstored empty list when wave is null, so callers can iterate without a null
         * check.
         */
        public List<Wave> getWave() {
            return wave == null ? new ArrayList<>() : wave;
        }

        public void setWave(List<Wave> wave) {
            this.wave = wave;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeTypedList marks a null list, and createTypedArrayList in the constructor then
            // returns null.
            dest.writeTypedList(wave);
        }
    }


    /**
     * Pairs an event name with a path; both getters return an empty string for a missing value.
     */
    public static class Wave implements Parcelable {

        private String event;
        private String path;

        /**
         * Reads event, then path, matching writeToParcel.
         */
        protected Wave(Parcel in) {
            event = in.readString();
            path = in.readString();
        }

        public static final Creator<Wave> CREATOR = new Creator<Wave>() {
            @Override
            public Wave createFromParcel(Parcel in) {
                return new Wave(in);
            }

            @Override
            public Wave[] newArray(int size) {
                return new Wave[size];
            }
        };

        public String getEvent() {
            return event == null ? "" : event;
        }

        public void setEvent(String event) {
            this.event = event;
        }

        public String getPath() {
            return path == null ? "" : path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(event);
            dest.writeString(path);
        }
    }
}
