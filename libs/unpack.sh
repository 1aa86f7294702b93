# Fetches the AARs below, then unzips each: its jars' classes into target/classes, its res fixed for aapt v1.
set -e
mkdir -p target/aar && cd target
items=$(while IFS=: read g a v; do
  echo "<artifactItem><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type></artifactItem>"
done <<'LIST'
androidx.appcompat:appcompat:1.3.1
androidx.appcompat:appcompat-resources:1.3.1
androidx.core:core:1.6.0
androidx.core:core-ktx:1.6.0
androidx.activity:activity:1.2.4
androidx.activity:activity-ktx:1.2.2
androidx.fragment:fragment:1.3.6
androidx.fragment:fragment-ktx:1.3.6
androidx.lifecycle:lifecycle-runtime:2.3.1
androidx.lifecycle:lifecycle-runtime-ktx:2.3.1
androidx.lifecycle:lifecycle-viewmodel:2.3.1
androidx.lifecycle:lifecycle-viewmodel-ktx:2.3.1
androidx.lifecycle:lifecycle-viewmodel-savedstate:2.3.1
androidx.lifecycle:lifecycle-livedata:2.3.1
androidx.lifecycle:lifecycle-livedata-core:2.3.1
androidx.lifecycle:lifecycle-livedata-core-ktx:2.3.1
androidx.lifecycle:lifecycle-livedata-ktx:2.2.0
androidx.savedstate:savedstate:1.1.0
androidx.arch.core:core-runtime:2.1.0
androidx.annotation:annotation-experimental:1.1.0
androidx.versionedparcelable:versionedparcelable:1.1.1
androidx.customview:customview:1.1.0
androidx.drawerlayout:drawerlayout:1.1.1
androidx.cursoradapter:cursoradapter:1.0.0
androidx.vectordrawable:vectordrawable:1.1.0
androidx.vectordrawable:vectordrawable-animated:1.1.0
androidx.interpolator:interpolator:1.0.0
androidx.loader:loader:1.0.0
androidx.viewpager:viewpager:1.0.0
androidx.recyclerview:recyclerview:1.2.1
androidx.transition:transition:1.3.0
androidx.coordinatorlayout:coordinatorlayout:1.1.0
androidx.cardview:cardview:1.0.0
androidx.constraintlayout:constraintlayout:2.0.1
androidx.dynamicanimation:dynamicanimation:1.0.0
androidx.viewpager2:viewpager2:1.0.0
com.google.android.material:material:1.4.0
androidx.navigation:navigation-common:2.3.0
androidx.navigation:navigation-common-ktx:2.3.0
androidx.navigation:navigation-runtime:2.3.0
androidx.navigation:navigation-runtime-ktx:2.3.0
androidx.navigation:navigation-fragment:2.3.0
androidx.navigation:navigation-fragment-ktx:2.3.0
androidx.navigation:navigation-ui:2.3.0
androidx.navigation:navigation-ui-ktx:2.3.0
androidx.media:media:1.2.1
androidx.multidex:multidex:2.0.1
androidx.databinding:databinding-runtime:9.0.0
androidx.databinding:viewbinding:9.0.0
androidx.room:room-runtime:2.6.1
androidx.room:room-ktx:2.6.1
androidx.sqlite:sqlite:2.4.0
androidx.sqlite:sqlite-framework:2.4.0
androidx.test:monitor:1.8.0
LIST
)
cat > aars.pom <<POM
<project><modelVersion>4.0.0</modelVersion><groupId>aars</groupId><artifactId>aars</artifactId><version>1</version>
<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.6.1</version>
<configuration><outputDirectory>aar</outputDirectory><artifactItems>$items</artifactItems></configuration>
</plugin></plugins></build></project>
POM
mvn -q -B -f aars.pom dependency:copy
for a in aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d classes; done
  [ -d $d/res ] || continue
  find $d/res -path '*/values*/*.xml' -exec perl -pi -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]*") format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:)/<attr $1/g' {} +
  find $d/res -path '*/layout*/*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
done
