// Writes the greenDAO classes of the station catalog (com.garlano.mytuner.dataprovider.db.greendao).
// Run by Maven (generate-sources) with greendao-generator on the classpath:
//   java -cp <greendao-generator + freemarker> scripts/CatalogSchema.java OUTPUT_DIR
import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Schema;

/**
 * Each addEntity call becomes an entity class and its DAO, and the whole schema becomes DaoMaster
 * and DaoSession in the package given below.
 */
public class CatalogSchema {
    public static void main(String[] args) throws Exception {
        // Version 1 becomes DaoMaster's schema version, which greenDAO's open helpers compare with
        // the version of an existing database file.
        Schema schema = new Schema(1, "com.garlano.mytuner.dataprovider.db.greendao");

        Entity country = schema.addEntity("GDAOCountry");
        // Ids are plain Long keys that the catalog data supplies, not autoincremented ones;
        // compare GDAORadioGenre below.
        country.addLongProperty("id").primaryKey();
        country.addStringProperty("name").notNull();
        country.addStringProperty("flag_url");
        // The index serves lookups of a country by its code.
        country.addStringProperty("code").notNull().index();
        country.addBooleanProperty("show_in_list").notNull();
        country.addBooleanProperty("use_states").notNull();

        Entity radioList = schema.addEntity("GDAORadioList");
        radioList.addLongProperty("id").primaryKey();
        radioList.addStringProperty("name").notNull();
        // References to other entities are bare ids with no greenDAO relation, so nothing checks
        // that the country exists, and loading it takes a separate query.
        radioList.addLongProperty("country").notNull();

        Entity city = schema.addEntity("GDAOCity");
        city.addLongProperty("id").primaryKey();
        city.addStringProperty("name").notNull();
        city.addLongProperty("country").notNull();
        // Without notNull a city may have no radio list, and the generated field is a nullable
        // Long.
        city.addLongProperty("radio_list");
        city.addDoubleProperty("latitude").notNull();
        city.addDoubleProperty("longitude").notNull();

        Entity genre = schema.addEntity("GDAOGenre");
        genre.addLongProperty("id").primaryKey();
        genre.addStringProperty("name").notNull();

        Entity radio = schema.addEntity("GDAORadio");
        radio.addLongProperty("id").primaryKey();
        radio.addStringProperty("name").notNull();
        radio.addLongProperty("country").notNull().index();
        radio.addLongProperty("radio_list").index();
        radio.addStringProperty("stream_url").notNull();
        radio.addStringProperty("image_url");
        // Nullable doubles map to Double fields, so a station may lack a position; notNull ones,
        // as in GDAOCity, map to primitive double.
        radio.addDoubleProperty("latitude");
        radio.addDoubleProperty("longitude");
        radio.addIntProperty("rank").notNull();
        radio.addBooleanProperty("hidden").notNull();

        Entity radioGenre = schema.addEntity("GDAORadioGenre");
        // The radio-genre join rows get their own autoincrement id, and both links are indexed so
        // lookups work from either side.
        radioGenre.addIdProperty().autoincrement();
        radioGenre.addLongProperty("radio").notNull().index();
        radioGenre.addLongProperty("genre").notNull().index();

        Entity setting = schema.addEntity("GDAOSetting");
        // Settings use their string key as the primary key.
        setting.addStringProperty("key").primaryKey();
        setting.addStringProperty("value");

        // args[0] is the output directory; run without an argument, this throws
        // ArrayIndexOutOfBoundsException.
        new DaoGenerator().generateAll(schema, args[0]);
    }
}
