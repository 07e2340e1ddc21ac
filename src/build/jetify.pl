#!/usr/bin/env perl
# Jetifier's one job this build needs: ARouter 1.5.2 was built against the support library and
# sets a routed fragment's arguments only when it is an android.support.v4.app.Fragment. This
# rewrites that class name to androidx.fragment.app.Fragment in the constant pool of the given
# class files (in place), as Jetifier does in an Android build.
use strict; use warnings;
my %map = ('android/support/v4/app/Fragment' => 'androidx/fragment/app/Fragment');
for my $file (@ARGV) {
  open(my $in, '<:raw', $file) or die "$file: $!"; local $/; my $b = <$in>; close $in;
  my $count = unpack('n', substr($b, 8, 2)); my $pos = 10; my $out = substr($b, 0, 10); my $changed = 0;
  for (my $i = 1; $i < $count; $i++) {
    my $tag = ord(substr($b, $pos, 1));
    if ($tag == 1) {
      my $len = unpack('n', substr($b, $pos + 1, 2)); my $s = substr($b, $pos + 3, $len);
      my $t = $s;
      for my $k (keys %map) { $t =~ s/\Q$k\E(?=;|$)/$map{$k}/g; }
      $changed ||= $t ne $s;
      $out .= chr(1) . pack('n', length $t) . $t; $pos += 3 + $len; next;
    }
    my $size = { 3 => 4, 4 => 4, 5 => 8, 6 => 8, 7 => 2, 8 => 2, 9 => 4, 10 => 4, 11 => 4, 12 => 4,
                 15 => 3, 16 => 2, 17 => 4, 18 => 4, 19 => 2, 20 => 2 }->{$tag};
    die "$file: constant pool tag $tag" unless defined $size;
    $out .= substr($b, $pos, 1 + $size); $pos += 1 + $size;
    $i++ if $tag == 5 || $tag == 6;
  }
  next unless $changed;
  open(my $o, '>:raw', $file) or die "$file: $!"; print $o $out . substr($b, $pos); close $o;
}
